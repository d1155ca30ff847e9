/*
 * Draws a needle bitmap rotated about its own centre by an angle r that move advances toward a
 * target derived from lux. Each move call changes r by 1 degree, or by 3 when the gap is over 50
 * degrees, and then invalidates, so repeated calls are needed to reach the target. setViewPosition
 * sets where the bitmap sits.
 */
package com.calnevel.android.mobilux;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class overlayPic extends View {
    private float now_r = 0f;
    private float target_r = 0f;
    private float r = 0;
    private Bitmap img;
    private int rx,ry;
    /**
     * Degrees of needle rotation per lux.
     */
    private float OFFSET_R = 0.177f;
    private float OFFSET_ADD = 1f;
    private float MAX_LUX = 1850f;

    private int OFFSET_X;
    private int OFFSET_Y = 0;


    public overlayPic(Context context){
        super(context);
        setDrawingCacheEnabled(true);
        Resources res = context.getResources();
        img = BitmapFactory.decodeResource(res, R.drawable.meter_point);
        setFocusable(true);

        rx = img.getWidth()/2;
        ry = img.getHeight()/2;

    }

    public void setViewPosition(int disp_w,int disp_h){
        // These are the left and top offsets that centre the bitmap. Rotation happens about the
        // bitmap's centre (rx + OFFSET_X, ry + OFFSET_Y).
        OFFSET_X = (disp_w - img.getWidth())/2;
        OFFSET_Y = (disp_h - img.getHeight())/2;
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // The canvas is rotated before the bitmap is drawn, so the whole bitmap turns about its
        // centre.
        canvas.rotate(r,rx + OFFSET_X,ry + OFFSET_Y);
        canvas.drawBitmap(img,OFFSET_X,OFFSET_Y,null);
    }

    public void move(float v){
        float extra_step = 0;
        // The target angle in degrees is lux × 0.177. For example, 1000 lux gives 177°, and the
        // reading is capped at 1850 lux.
        target_r = v*OFFSET_R;
        // A gap of more than 50 degrees in either direction triggers a 3-degree step instead of 1.
        if(now_r - target_r < -50 || now_r - target_r > 50){
            extra_step = 2;
        }

        // Cap: 1850 × 0.177 = 327.45 degrees.
        if(target_r > MAX_LUX*OFFSET_R){
            target_r =  MAX_LUX*OFFSET_R;
        }

        // Because r moves in whole steps, it can pass the target; for a target of 17.7, r goes 17
        // → 18 and then alternates between 18 and 17.
        if(now_r != target_r){
            if(now_r < target_r){
                r = r + OFFSET_ADD + extra_step;
                invalidate();
            }
            else{
                r = r - OFFSET_ADD - extra_step;
                invalidate();
            }
        }
        now_r = r;
    }

}
