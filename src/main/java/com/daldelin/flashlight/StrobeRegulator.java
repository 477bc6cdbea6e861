/*
 * Links a rotary dial image to the flashlight's strobe speed. setViewRegulator must run first: it
 * wires a RotationGestureListener to the image and limits touches to the image's area. onTouch
 * passes those touches to the gesture detector. When a finger lifts after a drag, it starts the
 * strobe with the strobe_time entry at the dial position.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

class StrobeRegulator {

    private static FlashManager managerFlash;

    private Context context;

    private RotationGestureListener rotationGestureListener;

    private ImageView mRegulator;
    private GestureDetectorCompat mDetector;
    /**
     * Indexed by the dial position 0..12, so it must keep 13 entries; both end positions give 0.
     */
    private float[] strobe_time = {0, 1236.068f, 763.932f, 472.136f, 291.796f,
                                   180.34f, 111.456f, 68.884f, 42.573f, 26.312f,
                                   16.262f, 10.050f, 0};
    private static ImageTouchArea fieldTouchRegulator;
    private int pivotX, pivotY, imageWidth, imageHeight;
    private static StrobeRegulator strobeRegulator;

    private StrobeRegulator() {
        managerFlash = FlashManager.getSingletonObject();
    }

    public static synchronized StrobeRegulator getInstance() {

        if (strobeRegulator == null) {
            strobeRegulator = new StrobeRegulator();
        }

        return strobeRegulator;
    }

    public void setViewRegulator(ImageView img, TextView textViewRegulator) {

        this.mRegulator = img;

        rotationGestureListener = new RotationGestureListener(mRegulator);
        rotationGestureListener.setTextView(textViewRegulator);
        mDetector = new GestureDetectorCompat(managerFlash.getContext(), rotationGestureListener);
        fieldTouchRegulator = new ImageTouchArea(managerFlash.getContext(), mRegulator);
    }

    public float getValueStrobe(){
        return strobe_time[rotationGestureListener.getIndex()];
    }

    public int getIndex(){
        return rotationGestureListener.getIndex();
    }

    public boolean onTouch(MotionEvent event){

        if (fieldTouchRegulator.isTouchArea(event)) {

            if (mDetector != null) {
                mDetector.onTouchEvent(event);
            }

            // Restarts the strobe only when the gesture included a drag, then clears the flag so a
            // following tap leaves the strobe alone.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (rotationGestureListener.getScrollFlag()) {
                    managerFlash.startStrobe(strobe_time[rotationGestureListener.getIndex()]);
                    rotationGestureListener.resetScrollFlag();
                }
            }
            // Consumes every event inside the area, including those the detector ignores.
            return true;
        }
        return false;
    }
}
