/*
 * Process-wide singleton that connects a CompassSensor to the needle view. setCompass registers a
 * listener and starts the sensor. From then on, every sensor event recomputes the orientation into
 * a shared array and turns the needle. restartCompass needs setNeedleView to have run first.
 * isCompassAvailable needs setCompass to have run first.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.widget.TextView;

public class CompassManager {

    private static CompassManager compassManager;
    private RotationGestureListener needleView;
    private float lastAngle = 0;
    private TextView log;
    private Context mContext;
    private float[] mOrientationAngles = new float[3];
    private CompassSensor compassSensor;
    private MyListener inclinationListener, dialogListener;
    double inclination = 0;

    private CompassManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CompassManager getInstance() {
        if (compassManager == null) {
            compassManager = new CompassManager();
        }
        return compassManager;
    }

    public void setCompass(CompassSensor compass) {
        compassSensor = compass;
        // Each call registers a new listener, so passing the same sensor twice gives two updates
        // per event.
        init();
    }

    public void setTextView(TextView log) {
        this.log = log;
    }

    private void init() {
        if (compassSensor != null) {
            compassSensor.registerListener(new CopassListener() {

                @Override
                public void update() {
                    // Index 0 of the filled array is the azimuth in radians.
                    compassSensor.updateOrientationAngles(mOrientationAngles);
                    if (needleView != null) {
                        // The needle turns by minus the azimuth, passed as sine and cosine, e.g. 0 rad gives (0, 1).
                        needleView.move2((float) -Math.sin(mOrientationAngles[0]), (float) Math.cos(mOrientationAngles[0]));
                    }
                }
            });
            compassSensor.resume();
        }
    }

    public void setNeedleView(RotationGestureListener needleView) {
        this.needleView = needleView;
    }

    public void pauseCompass() {
        if (compassSensor != null) {
            compassSensor.pause();
        }
    }

    public void restartCompass() {
        if (compassSensor != null) {
            compassSensor.resume();
        }
        // Unlike the sensor, the needle view is not null-checked here.
        needleView.reset();
    }

    public boolean isCompassAvailable() {
        // This is true only if the last resume found both sensors.
        return compassSensor.compassIsAvailable();
    }

}
