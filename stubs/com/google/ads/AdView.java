/*
 * Stand-in for the AdMob SDK's banner view, which no registry here serves. It contacts no ad
 * service: it stays hidden until an ad is asked for, then shows a plain grey banner area, and
 * hides again when destroyed.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setVisibility(GONE);
    }

    /**
     * Requests no ad, unlike the SDK.
     */
    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(0xFF808080);
        setVisibility(VISIBLE);
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
