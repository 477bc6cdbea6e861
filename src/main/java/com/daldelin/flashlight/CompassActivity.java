/*
 * Shows a full-screen compass and feeds its needle and log views to the shared CompassManager.
 * After layout, it fits the background image to its view with a matrix and applies that same
 * matrix to the glass and needle layers. An animated drawable on the screen button runs while the
 * activity is visible. The compass sensor follows the same resume and pause cycle through the
 * manager. An ad request is deferred by one second. Tapping the button opens MainActivity with a
 * shared-element transition.
 */
package com.daldelin.flashlight;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CompassActivity extends AppCompatActivity {
    /**
     * Used as the request code for startActivityForResult.
     */
    private static final int REQUEST_CODE = 10;
    private static CompassManager compassManager;
    private AdView mAdView;
    private Handler adHandler;
    private ImageView screen;
    private boolean lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compass);

        final ImageView needle = (ImageView) findViewById(R.id.needle);
        compassManager = CompassManager.getInstance();
        TextView log = (TextView) findViewById(R.id.log);
        compassManager.setTextView(log);
        // The log view is wired to the manager but kept hidden.
        log.setVisibility(View.INVISIBLE);
        compassManager.setNeedleView(new RotationGestureListener(needle));

        final ImageView compass_background = (ImageView) findViewById(R.id.compass_background);
        final ImageView glass = (ImageView) findViewById(R.id.glass);
        // Posting defers the work until after layout, when getWidth and getHeight hold real sizes.
        compass_background.post(new Runnable() {
            @Override
            public void run() {
                Matrix m = new Matrix();
                int viewWidth = compass_background.getWidth();
                int viewHeight = compass_background.getHeight();
                Drawable d = compass_background.getDrawable();
                float[] initialPosition = new float[9];
                // This reads the matrix the layout's own scale type produced, before the switch to
                // MATRIX discards it.
                compass_background.getImageMatrix().getValues(initialPosition);
                compass_background.setScaleType(ImageView.ScaleType.MATRIX);
                glass.setScaleType(ImageView.ScaleType.MATRIX);
                // The crop is twice the vertical offset. With an offset of 15 and an intrinsic
                // height of 600, the source rectangle spans rows 30 to 570.
                int topMargin = (int) (initialPosition[Matrix.MTRANS_Y] * 2);
                // CENTER scales that rectangle to fit the view while keeping its aspect ratio.
                m.setRectToRect(
                        new RectF(0, topMargin, d.getIntrinsicWidth(), d.getIntrinsicHeight() - topMargin),
                        new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
                // All three layers share one matrix so they stay aligned.
                compass_background.setImageMatrix(m);
                glass.setImageMatrix(m);
                needle.setImageMatrix(m);
            }
        });

        screen = (ImageView) findViewById(R.id.button_screen);
        ((Animatable) screen.getDrawable()).start();

        // The handler runs on the main thread, so it can find and load the ad view. The message
        // content is ignored.
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mAdView = (AdView) findViewById(R.id.ad_view);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                return true;
            }
        });
        adHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Restarts the animation that onPause stopped; onResume starts it too, for a pause without a
     * stop.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        ((Animatable) screen.getDrawable()).start();
    }

    @Override
    public void onResume() {
        // onResume resumes the sensor and resets the needle through restartCompass. This needs the
        // needle view set in onCreate.
        super.onResume();
        ((Animatable) screen.getDrawable()).start();
        compassManager.restartCompass();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Animatable) screen.getDrawable()).stop();
        // Pausing unregisters the sensor listeners so no readings arrive while the activity is
        // hidden.
        compassManager.pauseCompass();
    }

    public void show(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void startScreenFlash(View v) {
        Intent screenOpener = new Intent(CompassActivity.this, MainActivity.class);
        // The "screenTransition" name is the shared-element name the opened screen must match.
        ActivityOptionsCompat transitionCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(CompassActivity.this, v, "screenTransition");
        startActivityForResult(screenOpener, REQUEST_CODE, transitionCompat.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return clears the lock, whatever the request or result code.
        lock = false;
    }
}
