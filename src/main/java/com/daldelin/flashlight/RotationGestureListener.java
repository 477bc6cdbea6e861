/*
 * Turns one-finger drags on an ImageView into rotation of its image about the view centre, and
 * into a dial position from 0 to 12. onDown resets a VelocityTracker. Each onScroll feeds the
 * tracker the latest event and turns the finger velocity into a signed angle. move adds that angle
 * to a running total that sets the position, and also rotates the image matrix. The matrix exists
 * only after the view has been laid out; until then angles still count toward the position but
 * nothing is drawn. A scroll flag lets a caller tell a drag from a plain tap.
 */
package com.daldelin.flashlight;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;
import android.widget.TextView;

class RotationGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 1;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final float ROTATION_THRESHOLD_VELOCITY = 3;
    private static final String DEBUG_TAG = "Gestures";
    private static final float ANGLE = 1;
    private VelocityTracker mVelocityTracker = null;
    private float x = 0;
    private float y = 0;
    private int pointerId;
    private ImageView image;
    private Matrix matrix, original;
    private TextView logTextView;
    private MyListener myListener;
    private int width, height, pivotX, pivotY;
    private int index;
    private int []map_value = new int[360];
    private boolean wasScroll = false;
    /**
     * Running total, in degrees, of every angle passed to move; it is not bounded in either
     * direction.
     */
    private float angle_accumlate;

    public RotationGestureListener(ImageView im) {
        index = 0;
        image = im;
        // Posted so it runs after layout, when getWidth and getHeight return real sizes rather
        // than 0.
        image.post(new Runnable() {
            @Override
            public void run() {

                matrix = new Matrix();
                width = image.getWidth();
                height = image.getHeight();
                pivotX = width / 2;
                pivotY = height / 2;

                image.setScaleType(ImageView.ScaleType.MATRIX);   //required
                Drawable d = image.getDrawable();

                int imageWidth = d.getIntrinsicWidth();
                int imageHeight = d.getIntrinsicHeight();
                RectF mRectSrc = new RectF(0, 0, imageWidth, imageHeight);
                RectF mRectDst = new RectF(0, 0, width, height);
                // Scales the drawable to fit inside the view, centred, keeping its aspect ratio.
                matrix.setRectToRect(mRectSrc, mRectDst, Matrix.ScaleToFit.CENTER);
                image.setImageMatrix(matrix);
                // Copy of the fitted, unrotated matrix that reset returns to.
                original = new Matrix(matrix);
            }
        });

    }

    public void setTextView(TextView logTextView) {
        this.logTextView = logTextView;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        int actionIndex = e.getActionIndex();

        pointerId = e.getPointerId(actionIndex);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }else {
            // Reuses the tracker but clears it, so velocities from an earlier gesture do not carry
            // into this one.
            mVelocityTracker.clear();
        }

        mVelocityTracker.addMovement(e);

        return true;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        wasScroll = true;
        try {

            mVelocityTracker.addMovement(e2);

            // A unit of 1 gives velocity in pixels per millisecond.
            mVelocityTracker.computeCurrentVelocity(1);

            x = e2.getX();

            y = e2.getY();
            // Signs are chosen by quadrant around the centre so that a clockwise drag gives a
            // positive angle in every quadrant. For example, in the top-right quadrant, moving
            // right 2 px/ms and down 1 px/ms gives (2 + 1) * 3 = 9 degrees clockwise.
            if(x > pivotX){
                if ( y < pivotY) {
                    move((mVelocityTracker.getXVelocity(pointerId)
                            + mVelocityTracker.getYVelocity(pointerId)) * ROTATION_THRESHOLD_VELOCITY);
                }else{
                    move((mVelocityTracker.getXVelocity(pointerId) * -1
                            + mVelocityTracker.getYVelocity(pointerId)) * ROTATION_THRESHOLD_VELOCITY);
                }
            }else{
                if ( y < pivotY) {
                    move((mVelocityTracker.getXVelocity(pointerId)
                            + mVelocityTracker.getYVelocity(pointerId) * -1) * ROTATION_THRESHOLD_VELOCITY);
                }else{
                    move((mVelocityTracker.getXVelocity(pointerId) * -1
                            + mVelocityTracker.getYVelocity(pointerId) * -1) * ROTATION_THRESHOLD_VELOCITY);
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    public void smoothMove() {
    }

    public int getIndex() {
        return index;
    }

    public void move(float angle) {
        angle_accumlate += angle;
        // Maps the total to a position 0..12 for indexing strobe_time, and the float remainder
        // keeps the total's sign. For positive totals, 45 gives (375 - 45) / 30 = 11, 0 gives 12
        // and 359 gives 0. For negative totals, -45 gives round(1.5) = 2 and -359 gives 12.
        index = (int) (angle_accumlate % 360);
        if (angle_accumlate >= 0) {
            index = (375 - index) / 30;
        } else {
            index = Math.round(Math.abs(index) / 30f);
        }
        if (matrix != null) {

            // postRotate adds to the current rotation, so the image turns by this step, not to the
            // absolute total.
            matrix.postRotate(angle, pivotX, pivotY);
            image.setImageMatrix(matrix);

        }
    }

    public void move2(float angle) {
        if (matrix != null) {
            Log.d("log", "still is null "+pivotX + " " + pivotY);
            matrix.postRotate(angle, pivotX, pivotY);
            image.setImageMatrix(matrix);
        }
    }

    public void move2(float sin, float cos) {
        if (matrix != null) {
            // Replaces the whole matrix with a pure rotation, which drops the fit-to-view scale
            // set up after layout.
            matrix.setSinCos(sin, cos, pivotX, pivotY);
            image.setImageMatrix(matrix);
        }
    }

    /**
     * Restores only the image; angle_accumlate and index keep their values.
     */
    public void reset() {
        if (original != null) {
            matrix = new Matrix(original);
            image.setImageMatrix(matrix);
        }
    }


    public float getAngle(float x, float y) {
        // Returns 0..90 degrees from the ratio of the magnitudes; a y of 0 with a nonzero x gives
        // 90.
        return (float) (Math.toDegrees(Math.atan(Math.abs(x) / Math.abs(y))));
    }

    public void setListener(MyListener myListener) {
        this.myListener = myListener;
    }

    /**
     * Callers clear the flag after acting on a finished drag, so a later tap is not taken for a
     * scroll.
     */
    public void resetScrollFlag(){
        wasScroll = false;
    }

    public boolean getScrollFlag(){
        return wasScroll;
    }

}
