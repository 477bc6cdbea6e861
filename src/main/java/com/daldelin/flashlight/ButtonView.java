/*
 * Wraps an ImageView as a toggle button that shrinks to 97% of its size while pressed and springs
 * back when released. setViewButton must run first, because the touch area and the saved sizes
 * come from it. One onTouch overload just flips the state and hands it to an Action. The other
 * drives FlashManager: it starts a strobe when StrobeRegulator reports a positive value and a
 * steady light otherwise. A second press turns the light off.
 */
package com.daldelin.flashlight;

import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

public class ButtonView {

    /**
     * OFF and ON are the two codes passed to FlashManager.startFlash.
     */
    public final static int OFF = 1;
    public final static int ON = 0;
    private ImageView mButton;
    private ImageTouchArea touchAreaButton;
    /**
     * Slots 0 and 1 hold the full width and height, and slots 2 and 3 hold the pressed size; e.g.
     * 200 px gives 194.
     */
    private int[] buttonDimension = new int[4];
    private boolean buttonPressed = false;
    private FlashManager flashManager = FlashManager.getSingletonObject();
    private StrobeRegulator strobeRegulator = StrobeRegulator.getInstance();

    public ImageView getViewButton() {
        return mButton;
    }

    public void setViewButton(ImageView mButton) {
        this.mButton = mButton;
        mButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                buttonDimension[0] = mButton.getWidth();
                buttonDimension[1] = mButton.getHeight();
                buttonDimension[2] = (int) (buttonDimension[0] * 0.97);
                buttonDimension[3] = (int) (buttonDimension[1] * 0.97);
                // The listener removes itself so the sizes are read only once. Otherwise the
                // pre-draw after a shrink would store the pressed size as the full size.
                mButton.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        touchAreaButton = new ImageTouchArea(flashManager.getContext(), mButton);
    }

    public void updateUI(boolean buttonPressed) {
        this.buttonPressed = buttonPressed;
        if (buttonPressed) {
            // This relies on the pre-draw having run. Before that every slot is 0.
            mButton.getLayoutParams().width = buttonDimension[2];
            mButton.getLayoutParams().height = buttonDimension[3];
        } else {
            mButton.getLayoutParams().width = buttonDimension[0];
            mButton.getLayoutParams().height = buttonDimension[1];
        }
        mButton.requestLayout();
    }

    public void onTouch(MotionEvent motionEvent, Action action) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && touchAreaButton.isTouchArea(motionEvent)) {
            // The state flips before the action runs, so the action receives the new value.
            buttonPressed = !buttonPressed;
            action.execute(buttonPressed);
            updateUI(buttonPressed);
        }
    }

    public boolean onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && touchAreaButton.isTouchArea(motionEvent)) {
            float valueStrobe = strobeRegulator.getValueStrobe();
            // A positive strobe value starts a strobe from the released state. From the pressed
            // state it turns the light off.
            if (valueStrobe > 0) {
                if (!buttonPressed) {
                    flashManager.startStrobe(valueStrobe);
                    updateUI(true);
                } else {
                    flashManager.startFlash(OFF);
                    updateUI(false);
                }
                return true;
            }
            // A value of zero or less gives a steady light.
            if (!buttonPressed) {
                updateUI(true);
                flashManager.startFlash(ON);
            } else {
                updateUI(false);
                flashManager.startFlash(OFF);
            }
            return true;
        }
        // Other actions, and touches outside the touch area, are reported as not handled.
        return false;
    }

    public boolean isPressed() {
        return buttonPressed;
    }

    public void show(String message) {
        Toast.makeText(flashManager.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
