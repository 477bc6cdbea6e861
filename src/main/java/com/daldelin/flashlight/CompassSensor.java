/*
 * Listens to the accelerometer and magnetometer and keeps the latest three values of each. After
 * each event from either sensor it notifies every registered CopassListener. Listeners then pull
 * the orientation with updateOrientationAngles. resume registers the sensors and records which
 * ones exist. pause unregisters them.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

class CompassSensor implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Both readings stay zero until the first event of their type.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];

    private final float[] rotationMatrix = new float[9];
    private final float[] inclinationMatrix = new float[9];

    private final float[] orientationAngles = new float[3];

    private List<CopassListener> list;
    private String log = "";

    Sensor accelerometer, magneticField;
    private boolean accelerometerExist, magneticFieldExist;


    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        list = new ArrayList<>();
    }

    public void registerListener(CopassListener listener) {
        if (list != null) {
            list.add(listener);
        }
    }

    public String getLog() {
        return log;
    }

    public void resume() {
        // The sensors are looked up again on every resume, so the availability flags reflect the
        // latest call.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null && sensorManager != null) {
            accelerometerExist = true;
            // The last argument is the maximum report latency, in microseconds.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        } else {
            accelerometerExist = false;
        }

        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (magneticField != null && sensorManager != null) {
            magneticFieldExist = true;
            sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        } else {
            magneticFieldExist = false;
        }
    }

    public boolean compassIsAvailable() {
        return accelerometerExist && magneticFieldExist;
    }

    public void pause() {
        sensorManager.unregisterListener(this, magneticField);
        sensorManager.unregisterListener(this, accelerometer);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the first three values are copied. Events of other types leave both readings
        // unchanged but still notify listeners.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, accelerometerReading,
                    0, accelerometerReading.length);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, magnetometerReading,
                    0, magnetometerReading.length);
        }
        // Listeners run once for each event, so they fire at the combined rate of both sensors.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).update();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void updateOrientationAngles(float[] mOrientationAngles) {
        // Passing null skips the inclination matrix. getOrientation then writes azimuth, pitch and
        // roll in radians.
        SensorManager.getRotationMatrix(rotationMatrix, null,
                accelerometerReading, magnetometerReading);
        SensorManager.getOrientation(rotationMatrix, mOrientationAngles);

    }

    public float getInclinationAngle() {
        // Passing null here skips the rotation matrix. getInclination then returns the angle in
        // radians.
        SensorManager.getRotationMatrix(null, inclinationMatrix,
                accelerometerReading, magnetometerReading);
        return SensorManager.getInclination(inclinationMatrix);
    }
}
