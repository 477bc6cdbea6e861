/*
 * Runs a screen-light activity: it shows an animated image, saves the system brightness on
 * creation, raises the system SCREEN_BRIGHTNESS setting while the activity is shown, and writes
 * the saved value back on pause and stop. From M on, writing that setting needs the write-settings
 * grant. Without it, onCreate shows a dialog after 800 ms that leads to the system grant screen,
 * and the plus and minus handlers show an explanation dialog instead of changing brightness.
 * levelBright holds the chosen level on the 0–255 scale and olderBright the value to restore; both
 * are static. A banner ad is requested one second after creation through a Handler message.
 */
package com.daldelin.flashlight;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FlashScreen extends AppCompatActivity {

    private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 11110;
    /**
     * Moves in steps of 255/8 = 31.875. It is static, so the chosen level survives recreation of
     * the activity within the process.
     */
    public static float levelBright = 255;
    private TextView percent;
    /**
     * Filled only by the reads in onCreate; if a read throws, it keeps its previous value, at
     * first 0.
     */
    public static int olderBright;
    private AdView mAdView;

    private Handler adHandler;
    private ImageView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_flash);

        // With the grant, the old value is saved before levelBright is written, so onPause
        // restores the user's level rather than the raised one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getApplicationContext())) {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            try {
                olderBright = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int) levelBright);
            } catch (Exception e) {
            }
        } else {
            // Before M, or from M on without the write-settings grant, the old value is only read
            // here; reading needs no grant. The raise happens in onResume through setBrightness,
            // also after a grant given later on the system screen.
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            try {
                olderBright = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
            }
        }

        percent = findViewById(R.id.percent);
        // onResume replaces this with the value computed from levelBright straight after creation.
        percent.setText("100");

        screen = findViewById(R.id.button_flash);
        Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.anim_phone2);
        screen.setImageDrawable(drawable);
        ((Animatable) screen.getDrawable()).start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getLayoutInflater().inflate(R.layout.alertdialog_screenflash, null);
            TextView positive = view.findViewById(R.id.positive);
            TextView negative = view.findViewById(R.id.negative);
            TextView description = view.findViewById(R.id.description);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package: URI opens the write-settings screen on this app's own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    alerta.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExplanation(R.string.deny_permission_msg_writesettings);
                    alerta.dismiss();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            alerta = builder.create();
            alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // canWrite is checked again when the 800 ms delay ends, so a grant that already exists
            // by then skips the dialog.
            screen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Settings.System.canWrite(getApplicationContext()))
                        alerta.show();
                }
            }, 800);
        }

        mAdView = findViewById(R.id.ad_view);
        // The handler runs on the creating thread's looper, so loadAd is called there; the
        // message's what value is ignored.
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //Make Admob
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                return true;
            }
        });

        //Timing to make AdMod
        adHandler.sendEmptyMessageDelayed(0, 1000);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action only breaks, so touches are consumed with no effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return true;
    }

    /**
     * The label is computed from levelBright, not from number, so the restore calls in onPause and
     * onStop still show the chosen level. Example: levelBright 127.5 gives (int) 50.0 = 50. From M
     * on the write is skipped without the grant; before M it is written directly.
     */
    public void setBrightness(float number) {
        percent.setText((int) (levelBright / 255F * 100) + " ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, (int) number);
            }
        } else {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, (int) number);
        }
    }

    public void addBright(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                // Steps only while below 255. levelBright starts at 255 and moves only by 31.875,
                // which a float holds exactly, so eight steps span the range and it lands on 255
                // exactly.
                if (levelBright < 255)
                    levelBright += 255F / 8F;
                setBrightness(levelBright);
            } else {
                showExplanation(R.string.deny_permission_msg_writesettings);
            }
        } else {
            if (levelBright < 255)
                levelBright += 255F / 8F;
            setBrightness(levelBright);
        }
    }

    public void removeBright(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                // Subtracts only while a whole step remains, so the floor is 0: from 31.875 one
                // step gives 0, and at 0 the call just writes 0 again.
                if (levelBright >= 255F / 8F)
                    levelBright -= 255F / 8F;
                setBrightness(levelBright);
            } else {
                showExplanation(R.string.deny_permission_msg_writesettings);
            }
        } else {
            if (levelBright >= 255F / 8F)
                levelBright -= 255F / 8F;
            setBrightness(levelBright);
        }
    }

    public void setBrightOriginal() {
        try {
            // Switches to manual mode before writing, so the system takes the written level as is;
            // the level written is the fixed 128, not olderBright.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        } catch (Exception e) {

        }
    }

    /**
     * Writes 255 to the system setting, reads it back into levelBright and sets the window's own
     * brightness as a fraction, 255 / 255 = 1.0. An exception at any step skips the rest.
     */
    public void setBrightScreen() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            levelBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

            layoutpars.screenBrightness = levelBright / 255f;
            getWindow().setAttributes(layoutpars);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRestart() {
        // Runs before onStart and onResume, and onResume repeats the same three steps.
        super.onRestart();
        if (screen != null)
            ((Animatable) screen.getDrawable()).start();
        setBrightness(levelBright);
        if (percent != null)
            percent.setText((int) (levelBright / 255F * 100) + "");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also after a pause without a stop, which onRestart does not see.
        if (screen != null)
            ((Animatable) screen.getDrawable()).start();
        setBrightness(levelBright);
        if (percent != null)
            percent.setText((int) (levelBright / 255F * 100) + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation started on resume and writes olderBright back; from M on, nothing is
        // written without the grant.
        if (screen != null)
            ((Animatable) screen.getDrawable()).stop();
        setBrightness(olderBright);
    }

    @Override
    public void onStop() {
        super.onStop();
        // If onPause already ran, this writes the same value again.
        setBrightness(olderBright);
    }

    public void startScreenFlash(View view) {
        Intent intent = new Intent(FlashScreen.this, MainActivity.class);
        // The tapped view is the shared element, under the name screenTransition.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FlashScreen.this,
                view,
                "screenTransition");
        // A negative request code makes this behave as a plain start with no result delivered.
        startActivityForResult(intent, -1, options.toBundle());
    }

    private AlertDialog alerta;
    private AlertDialog alerta2;

    /**
     * Builds a new dialog on every call and replaces alerta2. Here the positive button only closes
     * it and the negative one opens the write-settings screen, the opposite of the dialog built in
     * onCreate.
     */
    public void showExplanation(int message2) {
        View view = getLayoutInflater().inflate(R.layout.alertdialog_camera, null);
        TextView positive = view.findViewById(R.id.positive);
        TextView negative = view.findViewById(R.id.negative);
        TextView description = view.findViewById(R.id.description);

        // Every run of three spaces is removed from the resource text before it is shown.
        String des = getResources().getString(message2).replaceAll("   ", "");
        description.setText(des);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta2.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                alerta2.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alerta2 = builder.create();
        alerta2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alerta2.show();
    }

    public void show(String message) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
