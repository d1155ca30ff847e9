package com.calnevel.android.mobilux;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the light meter with Robolectric as its Android host: `mvn -q test -Dtest=start -Dlux=400,1000`.
 * With readings it gives the phone a light sensor and sends each one as a light-sensor event; without,
 * there is no light sensor. It prints what the screen shows, then pauses and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class start {
    @Test
    public void run() {
        // An empty or missing property means no readings and no light sensor.
        String lux = System.getProperty("lux", "");
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is added before setup, because the activity looks for it while being created.
        if (!lux.isEmpty()) {
            shadowOf(sensorManager).addSensor(light);
        }
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        main activity = controller.get();
        // A missing sensor is reported as a toast during setup. Any toast is printed once, before
        // the first screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        show(activity);
        // Readings are split on commas. One that does not parse as a float throws
        // NumberFormatException and ends the run.
        for (String reading : lux.isEmpty() ? new String[0] : lux.split(",")) {
            System.out.println("light sensor: " + reading);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(light).setValues(new float[] {Float.parseFloat(reading)}).build());
            show(activity);
        }
        // Takes the activity through pause, stop and destroy, so its sensor listener and needle
        // timer end with the run.
        controller.pause().stop().destroy();
    }

    private static void show(main activity) {
        RadioGroup scenes = (RadioGroup) activity.findViewById(R.id.radioGroup1);
        RadioButton scene = (RadioButton) activity.findViewById(scenes.getCheckedRadioButtonId());
        System.out.println("  " + ((TextView) activity.findViewById(R.id.textView1)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.textView2)).getText()
                + " | " + scene.getText());
    }
}
