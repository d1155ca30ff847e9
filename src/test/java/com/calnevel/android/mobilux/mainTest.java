/*
 * Robolectric tests run the main activity and check it through its views, its "pref" preferences
 * file, its toasts and how the needle view draws. Each test calls start, which can add a light
 * sensor to the shadow SensorManager before the activity is built and set up. Readings are sent as
 * events to every registered listener. The helpers read views from the activity that start stored.
 * The needle's timer runs by advancing the main looper in 50 ms steps, and a Canvas subclass
 * records each frame's rotation.
 */
package com.calnevel.android.mobilux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class mainTest {
    /**
     * Shared by start and sendLux; a sensor added through its shadow stays for the rest of the
     * test, including a second start call.
     */
    private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    private ActivityController<main> controller;
    private main activity;

    /**
     * The sensor must be added before setup, because the missing-sensor toast is already shown
     * once setup returns.
     */
    private void start(boolean lightSensor) {
        if (lightSensor) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        }
        controller = Robolectric.buildActivity(main.class).setup();
        activity = controller.get();
    }

    /**
     * Builds a one-value light event from a fresh sensor instance and delivers it to every
     * listener now registered; with no listener it changes nothing.
     */
    private void sendLux(float value) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[] {value}).build());
    }

    /** Opened on demand, so that the activity is the first to open the file. */
    private SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.seekBar1);
    }

    private int checkedScene() {
        return ((RadioGroup) activity.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId();
    }

    @Test
    public void launchShowsTheMeterWithTheDefaultSceneAndTheAdBanner() {
        // Progress 50 out of 200 is shown as an offset of 0.50, so the offset is progress divided
        // by 100.
        start(false);
        assertEquals(R.id.radio0, checkedScene());
        assertEquals(200, seekBar().getMax());
        assertEquals(50, seekBar().getProgress());
        assertEquals("Offset: 0.50", text(R.id.textView2));
        assertTrue(needle() != null);

        LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
        // The banner is looked up as the last child of mainLayout.
        AdView ad = (AdView) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        assertEquals("the banner is asked to load", AdView.VISIBLE, ad.getVisibility());
        controller.pause().stop().destroy();
        assertEquals("the banner is destroyed with the activity", AdView.GONE, ad.getVisibility());
        // After idling, a next task time of zero means nothing is left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the needle timer stops with the activity", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void readingIsScaledByTheOffset() {
        start(true);
        assertEquals("sensor ready.", text(R.id.textView1));
        // 400 lux at the default offset of 0.50 gives 200.00.
        sendLux(400);
        assertEquals("200.00 lux", text(R.id.textView1));
    }

    @Test
    public void offsetIsShownSavedAndApplied() {
        // Platforms from N on refuse world-readable preferences to apps that target them.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        start(true);
        seekBar().setProgress(120);
        assertEquals("Offset: 1.20", text(R.id.textView2));
        // The progress is saved as the string "120" under "offset", the key of the default scene
        // radio0.
        assertEquals("120", pref().getString("offset", null));
        sendLux(400);
        // 400 lux times 1.20 gives 480.00.
        assertEquals("480.00 lux", text(R.id.textView1));
    }

    @Test
    public void eachSceneKeepsItsOwnOffset() {
        start(false);
        seekBar().setProgress(120);

        // Scenes map to keys radio0 "offset", radio1 "offset2" and radio2 "offset3", and "scene"
        // records the current key; a scene with nothing saved shows the default 50.
        activity.findViewById(R.id.radio1).performClick();
        assertEquals("offset2", pref().getString("scene", null));
        assertEquals("Offset: 0.50", text(R.id.textView2));
        assertEquals(50, seekBar().getProgress());

        activity.findViewById(R.id.radio2).performClick();
        assertEquals("offset3", pref().getString("scene", null));

        activity.findViewById(R.id.radio0).performClick();
        assertEquals("offset", pref().getString("scene", null));
        assertEquals("Offset: 1.20", text(R.id.textView2));
        assertEquals(120, seekBar().getProgress());
    }

    @Test
    public void startRestoresTheSavedSceneAndItsOffset() {
        // Stored before start so the activity reads it during setup: scene radio1 with progress
        // 30, which is an offset of 0.30, and 400 lux times 0.30 gives 120.00.
        pref().edit().putString("scene", "offset2").putString("offset2", "30").commit();
        start(true);
        assertEquals(R.id.radio1, checkedScene());
        assertEquals("Offset: 0.30", text(R.id.textView2));
        assertEquals(30, seekBar().getProgress());
        sendLux(400);
        assertEquals("120.00 lux", text(R.id.textView1));
    }

    @Test
    public void sensorIsRegisteredWhileResumedAndMissingOneIsToasted() {
        start(false);
        assertEquals("Light sensor cannot be found.", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        // A second activity is built in the same test, this time with a sensor, to check that
        // registration and keep-screen-on last only while it is resumed.
        start(true);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue(shadowOf(sensorManager).hasListener(activity));
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause();
        flags = activity.getWindow().getAttributes().flags;
        assertFalse(shadowOf(sensorManager).hasListener(activity));
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Records what overlayPic's onDraw gives the canvas: rotate(r, px, py) is translate, rotate, translate back. */
    private static class RecordingCanvas extends Canvas {
        float degrees;
        /**
         * NaN marks that no translate has been seen yet.
         */
        float px = Float.NaN;
        float py;

        @Override
        public void rotate(float degrees) {
            this.degrees = degrees;
        }

        @Override
        public void translate(float dx, float dy) {
            // Only the first translate is kept, so the translate back by minus px and minus py
            // does not overwrite the pivot.
            if (Float.isNaN(px)) {
                px = dx;
                py = dy;
            }
        }
    }

    /**
     * Returns the first overlayPic among the content view's direct children, or null if there is
     * none.
     */
    private overlayPic needle() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof overlayPic) {
                return (overlayPic) content.getChildAt(i);
            }
        }
        return null;
    }

    private RecordingCanvas drawNeedle() {
        RecordingCanvas canvas = new RecordingCanvas();
        needle().draw(canvas);
        return canvas;
    }

    private void tick(int times) {
        // Each tick advances the clock by 50 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * times));
    }

    @Test
    public void needleStepsTowardTheReadingAboutTheDialCentre() {
        start(true);
        controller.windowFocusChanged(true);
        // 1000 lux at offset 0.50 is 500 lux, a target of 88.5 degrees; the event itself takes one step.
        sendLux(1000);
        RecordingCanvas canvas = drawNeedle();
        assertEquals(3f, canvas.degrees, 0f);
        // The pivot is at half the display width and half the height of linearLayout5.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 2f, canvas.px, 0f);
        assertEquals(activity.findViewById(R.id.linearLayout5).getHeight() / 2f, canvas.py, 0f);

        tick(1);
        assertEquals(6f, drawNeedle().degrees, 0f);
        // Eleven more steps of 3 degrees bring the needle from 6 to 39.
        tick(11);
        assertEquals(39f, drawNeedle().degrees, 0f);
        tick(1);
        // 88.5 minus 39 is 49.5, which is within 50, so the step drops to 1.
        assertEquals("within 50 degrees the step is 1", 40f, drawNeedle().degrees, 0f);

        sendLux(100000);
        tick(1000);
        // 88.5 degrees for 500 lux is 0.177 degrees per lux, so the 1850 lux cap gives about
        // 327.45; after 1000 ticks the needle is within 3 degrees of that.
        assertEquals("capped at 1850 lux", 1850f * 0.177f, drawNeedle().degrees, 3f);
    }
}
