/*
 * Callback CompassSensor calls after each accelerometer or magnetometer event.
 */
package com.daldelin.flashlight;

public interface CopassListener {
    void update();
}
