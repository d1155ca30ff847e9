/*
 * Shows the light sensor reading, multiplied by a user-chosen factor, as text and as a rotating
 * needle overlay. A seek bar sets the factor, and a radio group picks which of three preference
 * keys ("offset", "offset2", "offset3") that factor is saved under; the chosen key is itself saved
 * under "scene". Sensor events update the text and the shared lux field. A handler repeats every
 * 50 ms and calls the overlay's move, so the needle keeps stepping toward the last reading. The
 * seek bar must be found before loadOffset runs, because loadOffset sets its progress.
 */
package com.calnevel.android.mobilux;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

public class main extends Activity implements SensorEventListener {
    private SensorManager mSensorManager;
    private overlayPic overlay;
    /**
     * Replaced by loadOffset during onCreate, so the initial 100.0 is never used as a multiplier.
     */
    private Double offset_value_d = 100.0;
    /**
     * Seek bar progress, from 0 to 200; the multiplier is progress × 0.01, so 50 gives 0.50 and
     * 200 gives 2.00.
     */
    private int offset_value = 50;
    private float lux = 0;
    /**
     * Preference key the current factor is saved under; the radio group sets it to "offset",
     * "offset2" or "offset3".
     */
    private String target_Offset = "";
    /**
     * Set to 1 in onResume once any light sensor has been registered, and used to decide whether
     * to show the missing-sensor toast.
     */
    private int sflg = 0;
    private final int REPEAT_INTERVAL = 50;
    private Handler handler = new Handler();
    private Runnable runnable;

    //AdMob用
    private AdView adView;

    SeekBar seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //SeekBar設定
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        //最大値設定
        seekBar.setMax(200);
        //保存先のデータファイルからデータを呼び出し
        loadOffset_Target();
        // Runs before the change listener is attached, so the setProgress call inside it does not
        // trigger saveOffset.
        loadOffset();
        //SeekBarの変更を取得
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //変更された時
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Example: dragging to 150 gives a factor of 1.50, shown as "Offset: 1.50".
                offset_value = progress;
                offset_value_d = 0.01 * offset_value;
                //niX補正値を表示
                TextView tv2 = (TextView) findViewById(R.id.textView2);
                tv2.setText("Offset: " + String.format("%.2f", offset_value_d));

                //すぐにデータファイルを保存
                saveOffset();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


            //ラジオボタンの初期状態を設定
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
            // Any stored key other than "offset" or "offset2" checks the third button.
            if(target_Offset.equals("offset")){
                rg.check(R.id.radio0);
            }
            else if(target_Offset.equals("offset2")){
                rg.check(R.id.radio1);
            }
            else{
                rg.check(R.id.radio2);
            }

            //ラジオボタンのイベントリスナ
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    //User Input
                    if(id == R.id.radio0){
                        target_Offset = "offset";
                    }
                    else if(id == R.id.radio1){
                        target_Offset = "offset2";
                    }
                    else{
                        target_Offset = "offset3";
                    }

                    // Saving the key first matters because loadOffset reads "scene" back and then
                    // loads that key's factor, which defaults to 50. Its setProgress call now
                    // reaches the attached listener, which may write the same value under the new
                    // key.
                    saveOffset_Target();
                    loadOffset();
                }
            });

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        overlay = new overlayPic(this);
        // The needle view is layered over the inflated layout rather than placed inside it.
        addContentView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT));

        // This redraws the needle every 50 ms even without new sensor events, so the needle keeps
        // stepping toward the last lux value. The runnable reposts itself until onDestroy removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                overlay.move(lux);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        };
        handler.postDelayed(runnable, REPEAT_INTERVAL);

        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WindowManager wMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wMgr.getDefaultDisplay();

        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout5);

        // Runs here because view sizes are only set after layout. The needle is centred on the
        // display width and on the height of linearLayout5.
        overlay.setViewPosition(disp.getWidth(), ll.getHeight());
    }

    @Override
    protected void onResume() {
        super.onResume();

        //画面スリープ対策
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registers every sensor of light type that the manager lists, at the fastest rate; sflg
        // is reset first so the check below reflects this resume only.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        sflg = 0;
        for (Sensor s : sensors) {
            if (s.getType() == Sensor.TYPE_LIGHT) {
                mSensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_FASTEST);
                TextView tv = (TextView)findViewById(R.id.textView1);
                tv.setText("sensor ready.");
                sflg = 1;
            }
        }
        //光センサーが存在しない場合

        if(sflg == 0) {
            //Toast出力
            Toast toast = Toast.makeText(this, "Light sensor cannot be found.", Toast.LENGTH_LONG);
            //出現位置指定
            toast.setGravity(Gravity.CENTER, 0, 0);
            //Toast表示
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting runnable so it no longer calls move on the overlay after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so readings only arrive while the activity is
        // in the foreground.
        mSensorManager.unregisterListener(this);

        //画面スリープ対策解除
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // The raw reading is scaled by the chosen factor; for example, 400 lux × 0.50 is shown
            // and drawn as 200.00 lux.
            updateView((float)(event.values[0] * offset_value_d));
        }
    }

    private void updateView(Float v) {
        String result = String.format("%.2f lux", v);
        TextView tv = (TextView)findViewById(R.id.textView1);
        tv.setText(result);
        // The stored value is what the repeating runnable passes to move between sensor events.
        lux = v;
        overlay.move(lux);
    }

    private void loadOffset(){
        //データ保存場所のファイルからデータを呼び出し
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // Reads the selected key (default "offset") and then the progress saved under it (default
        // "50"). A factor of 50 gives 0.50.
        target_Offset = pref.getString("scene", "offset");

        //データから設定名offsetを読み込み（無ければ50を設定）
        String tmp = pref.getString(target_Offset,"50");

        offset_value = Integer.valueOf(tmp);
        offset_value_d = 0.01 * offset_value;
        seekBar.setProgress(offset_value);

        //niX補正値を表示
        TextView tv2 = (TextView)findViewById(R.id.textView2);
        tv2.setText("Offset: " + String.format("%.2f", offset_value_d));
    }

    private void loadOffset_Target(){
        //保存場所からデータを呼び出し
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        target_Offset = pref.getString("scene", "offset");
    }

    //現在の値をファイルに書き込む
    private void saveOffset(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        // Only the key currently selected is updated, so each radio choice keeps its own factor.
        e.putString(target_Offset, String.valueOf(offset_value));

        //commit()を呼び出すことで保存される
        e.commit();
    }

    //ラジオボタンの状態をファイルに書き込む
    private void saveOffset_Target(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        // Stores which key is selected, so loadOffset_Target and loadOffset restore the same radio
        // choice and factor on the next start.
        e.putString("scene", target_Offset);

        //commit()を呼び出すことで保存される
        e.commit();
    }

}
