/*
 * Main flashlight screen. onCreate loads the preferences and wires touch listeners. Camera
 * permission decides when enableResourcesFlash and initFlash build the flash button, SOS button
 * and strobe regulator. The lifecycle callbacks pause and resume the compass, restart or close the
 * flash, and post a notification on stop. Managers and the startNewActivity flag live in static
 * fields, so they outlive a single activity instance. The flag is set before each child activity
 * starts and cleared when a result comes back.
 */
package com.daldelin.flashlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private static Notifyer notifyer;
    private static FlashManager managerFlash;
    private static CompassManager compassManager;
    private static FlashPreferencesManager flashPreferencesManager;
    /**
     * Set to true just before a child activity starts and cleared in onActivityResult. onStop
     * reads it, so moving to a child screen does not post the notification.
     */
    private static boolean startNewActivity = false;

    private static Point points[] = new Point[2];

    /**
     * Fetched in onCreate and read only by startVibrator.
     */
    public static Vibrator vibrator;

    /**
     * Built in enableResourcesFlash; initFlash reads its current strobe value, so it must exist
     * before auto-start.
     */
    private static StrobeRegulator strobeRegulator;
    /**
     * Created in initFlash. Touch listeners can run before that, so every start() checks it for
     * null.
     */
    private MediaPlayer mp;
    /**
     * Wraps start_button. Its pressed state decides in onStop whether a notification is posted.
     */
    private ButtonView buttomView;
    private ButtonView buttomViewSOS;
    private AdView mAdView;
    /**
     * Delays ad setup by 3000 ms after onCreate; onDestroy drops the pending message.
     */
    private Handler adHandler;

    //Firebase In-App Messaging
    FirebaseInAppMessagingInManager FMM;

    private ImageView button_sos, screen, regulator, needle, glass, background_compass, start_button;
    private ConstraintLayout mConstraintLayout;

    /**
     * Used as the request code for every child activity started here.
     */
    public static final int REQUEST_CODE = 2;
    /**
     * Request codes let onRequestPermissionsResult tell which permission answer arrived.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 11;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 12;

    /**
     * Holds the dialog from showExplanation, so its two click handlers, which run later, can
     * dismiss it.
     */
    private AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setting standard of fullscreen
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);

        // The shared preferences object gets the activity and is loaded before any ON_* flag is
        // read below.
        flashPreferencesManager = FlashPreferencesManager.getSingletonObject();
        flashPreferencesManager.setActivity(this);
        flashPreferencesManager.init();

        //SETTING VIEWS BUTTONS
        regulator = (ImageView) findViewById(R.id.regulator);
        start_button = (ImageView) findViewById(R.id.button_start);
        button_sos = (ImageView) findViewById(R.id.sos);
        screen = (ImageView) findViewById(R.id.button_screen);

        //SETTING POINTS
        points[0] = new Point();
        points[1] = new Point();

        notifyer = Notifyer.getInstance().with(this.getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //ADMOB INIT
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        // Runs on this thread's looper once the delayed message arrives. It initializes the ads
        // SDK with the app id and loads a banner into the local mAdView found just above.
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MobileAds.initialize(MainActivity.this, getResources().getString(R.string.admob_app_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                if(mAdView  != null) {
                    mAdView.loadAd(adRequest);
                }
                return true;
            }
        });

        // The 3000 ms delay keeps ad setup out of the first moments of screen creation.
        adHandler.sendEmptyMessageDelayed(0, 3000);

        // The hand guide is shown only while ON_ANIMATION_HAND is FALSE. The first touch hides it,
        // saves TRUE so later launches skip it, and opens the compass flow.
        if(flashPreferencesManager.ON_ANIMATION_HAND == FlashPreferencesManager.FALSE) {

            final ImageView hand = (ImageView) findViewById(R.id.hand_guide);
            hand.setVisibility(View.VISIBLE);

            hand.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        hand.setVisibility(View.GONE);
                        flashPreferencesManager.ON_ANIMATION_HAND = FlashPreferencesManager.TRUE;
                        flashPreferencesManager.save();
                        // startCompass does not read its View argument (showCompass uses the
                        // needle field), so null is accepted here.
                        startCompass(null);
                    }

                    return true;
                }
            });

            ((Animatable) hand.getDrawable()).start();
        }

        ((Animatable) screen.getDrawable()).start();

        //Compass
        needle = (ImageView) findViewById(R.id.compass_needle);
        glass = (ImageView) findViewById(R.id.compass_glass);
        background_compass = (ImageView) findViewById(R.id.compass_background);

        //SETTINGS
        ImageView settings = (ImageView) findViewById(R.id.settings);
        settings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN opens the settings. The flag is set first so onStop, which runs
                // as the child covers this screen, skips the notification.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    startNewActivity = true;
                    Intent startSettings = new Intent(MainActivity.this, FlashSettings.class);
                    startActivityForResult(startSettings,REQUEST_CODE);
                }

                return true;
            }
        });

        mConstraintLayout = findViewById(R.id.constraintLayout);

        // The hardware volume keys change the music stream, which MediaPlayer uses by default,
        // while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //CAMERA PERMITION
        regulator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    settingPermission(Manifest.permission.CAMERA,MY_PERMISSIONS_REQUEST_CAMERA,R.string.deny_permission_msg_camera,null);

                return true;
            }
        });

        button_sos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    settingPermission(Manifest.permission.CAMERA,MY_PERMISSIONS_REQUEST_CAMERA,R.string.deny_permission_msg_camera,null);

                return true;
            }
        });

        //SETTINGS
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            enableResourcesFlash();
            initFlash();
        }else{

            settingPermission(Manifest.permission.CAMERA,MY_PERMISSIONS_REQUEST_CAMERA,R.string.deny_permission_msg_camera, new MyListener() {
                @Override
                public void update(int permission) {
                    if(permission == 1){
                        enableResourcesFlash();
                        initFlash();
                    }
                }
            });
        }

    }

    /**
     * Builds the flash pipeline in order: preview surface to the deprecated-API singleton, button
     * wrapper, FlashManager setup, regulator binding, then touch listeners that replace the
     * placeholders. It can run more than once (from onCreate and after a permission grant), and
     * each run makes new ButtonView objects.
     */
    public void enableResourcesFlash(){

        //assumindo views preview para flash
        SurfaceView view = (SurfaceView)findViewById(R.id.preview);

        //enviando objeto view para flash singleton
        FlashSigletonAPIDeprecated.getSingletonObject().setSurface(view);

        //SETTING FLASH BUTTOM
        buttomView = new ButtonView();
        buttomView.setViewButton(start_button);
        managerFlash = FlashManager.getSingletonObject();
        // with() must come before init() so the manager already has its activity, button and
        // preferences.
        managerFlash.with(this,buttomView,flashPreferencesManager);
        managerFlash.init();

        //SETTING REGULATOR
        TextView log =(TextView) findViewById(R.id.log);
        strobeRegulator = StrobeRegulator.getInstance();
        strobeRegulator.setViewRegulator(regulator,log);

        //SETTING ACTION TOUCH
        regulator.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(strobeRegulator != null)
                    strobeRegulator.onTouch(event);

                if(buttomView != null) {
                    if(buttomView.onTouch(event)) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            startVibrator();
                            if(flashPreferencesManager.ON_SOUND == FlashPreferencesManager.TRUE && mp != null)
                                mp.start();
                        }
                    }
                }

                return true;
            }
        });

        buttomViewSOS = new ButtonView();
        buttomViewSOS.setViewButton(button_sos);
        button_sos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The SOS button reacts only to ACTION_DOWN, and the sound plays before the
                // toggle. The Action callback starts SOS when oneTouch is true and shuts it down
                // otherwise.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    if(flashPreferencesManager.ON_SOUND == FlashPreferencesManager.TRUE && mp != null)
                        mp.start();

                    buttomViewSOS.onTouch(event, new Action() {
                        @Override
                        public void execute(boolean oneTouch) {

                            if(oneTouch) {
                                if(managerFlash != null)
                                    managerFlash.startSOS(buttomViewSOS);
                            }else {
                                if(managerFlash != null)
                                    managerFlash.shutdownSOS(buttomViewSOS);
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Auto-start runs only when ON_FLASH is TRUE and the flash is not already active. mp, the touch
     * sound, is created first, so the sound follows its own setting.
     */
    public void initFlash(){
        // A new player is created on each call, and mp then points to it.
        mp = MediaPlayer.create(this.getApplicationContext(), R.raw.touch);

        //ON FLASH AUTOMATIC
        if(flashPreferencesManager.ON_FLASH == FlashPreferencesManager.TRUE && !managerFlash.isActive()){
            // Needs enableResourcesFlash to have run, because managerFlash and strobeRegulator are
            // set there.
            managerFlash.initFlash(strobeRegulator.getValueStrobe());

            if(flashPreferencesManager.ON_SOUND == FlashPreferencesManager.TRUE && mp != null)
                mp.start();

             startVibrator();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from any child clears the flag; requestCode and resultCode are not checked.
        startNewActivity = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Removes the notification that onStop may have posted, once the screen is visible again.
        if(notifyer != null)
            notifyer.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(FMM == null) {
            FMM = new FirebaseInAppMessagingInManager(getApplicationContext());
        }

        FMM.startRegisters();

        // The compass runs only while ON_COMPASS is TRUE and, from M, location permission is held;
        // otherwise it is paused. The needle view is rebound on every resume because the static
        // manager may outlive the activity that built it.
        if(flashPreferencesManager.ON_COMPASS == FlashPreferencesManager.TRUE){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (compassManager != null) {
                        compassManager.pauseCompass();
                    }
                }else{
                    if (compassManager == null) {

                        compassManager = CompassManager.getInstance();
                        compassManager.setCompass(new CompassSensor(this.getApplicationContext()));
                        compassManager.setNeedleView(new RotationGestureListener(needle));

                    }
                    compassManager.setNeedleView(new RotationGestureListener(needle));
                    compassManager.restartCompass();

                }

            }else {
                if (compassManager == null) {

                    compassManager = CompassManager.getInstance();
                    compassManager.setCompass(new CompassSensor(this.getApplicationContext()));
                    compassManager.setNeedleView(new RotationGestureListener(needle));

                }
                compassManager.setNeedleView(new RotationGestureListener(needle));
                compassManager.restartCompass();
            }

        }else{

            if(compassManager != null)
                compassManager.pauseCompass();

        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // FMM is non-null here because onResume always runs before onPause.
        FMM.startUnregisters();

        if(compassManager != null)
            compassManager.pauseCompass();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((Animatable) screen.getDrawable()).start();

        // managerFlash is null until enableResourcesFlash has run at least once. From M the camera
        // permission is checked again on every restart: held means restartFlash. Not held means
        // closeFlash, and a new request also starts.
        if (managerFlash != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                settingPermission(Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA, R.string.deny_permission_msg_camera, new MyListener() {
                    @Override
                    public void update(int permission) {
                        if (permission == 1)
                            managerFlash.restartFlash();
                        else
                            managerFlash.closeFlash();
                    }
                });

            } else {
                managerFlash.restartFlash();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // With ON_NOTIFICATOR TRUE the flash is left running, and a notification is posted if
        // either button is pressed and no child activity is opening. With it off, the flash is
        // closed on every stop.
        if(flashPreferencesManager.ON_NOTIFICATOR == FlashPreferencesManager.TRUE){

            if(buttomView != null && buttomViewSOS != null) {

                if (buttomView.isPressed() || buttomViewSOS.isPressed()) {
                    if (!startNewActivity)
                        notifyer.add(notifyer.create());
                }

            }

        }else{

            if(managerFlash != null)
                managerFlash.closeFlash();
        }

        ((Animatable) screen.getDrawable()).stop();

    }

    @Override
    protected void onDestroy() {

        // Drops the pending ad message, so the callback cannot run after the activity is gone.
        if(adHandler != null)
            adHandler.removeCallbacksAndMessages(null);

        if(managerFlash != null)
            managerFlash.closeFlash();

        super.onDestroy();

    }

    /** ATIVA O EFEITO DE VIBRAÇÃO CASO ELE ESTEJA CONFIGURADO NO APP **/
    public synchronized void startVibrator(){

        // Vibrates only when ON_VIBRATOR is TRUE and the device has a vibrator. From O it is a 150
        // ms one-shot at amplitude 100 on the 1–255 scale; before O it is a plain 150 ms
        // vibration.
        if(flashPreferencesManager.ON_VIBRATOR == FlashPreferencesManager.TRUE && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(150, 100));
            } else {
                vibrator.vibrate(150);
            }
        }
    }

    public void showScreenFlash(View needle) {

        // The static flag is set here. The Intent declared next only shares its name.
        startNewActivity = true;
        Intent startNewActivity = new Intent(this,FlashScreen.class);
        // The passed view becomes the shared element for "screenTransition" into FlashScreen.
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                needle, "screenTransition");
        startActivityForResult(startNewActivity, REQUEST_CODE, transitionActivityOptions.toBundle());

    }

    public void startScreenFlash(View needle) {
            // Delegates unchanged to showScreenFlash.
            showScreenFlash(needle);
    }

    /**
     * When ON_COMPASS is TRUE, creates the compass manager if no earlier call has, then opens
     * CompassActivity with the needle and glass as shared elements. Otherwise it only shows the
     * disabled-compass toast.
     */
    public void showCompass() {

        if(flashPreferencesManager.ON_COMPASS == FlashPreferencesManager.TRUE) {

            if (compassManager == null) {

                compassManager = CompassManager.getInstance();
                compassManager.setCompass(new CompassSensor(this.getApplicationContext()));
                compassManager.setNeedleView(new RotationGestureListener(needle));

            }

            startNewActivity = true;
            Intent startNewActivity = new Intent(this, CompassActivity.class);
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    Pair.create(needle, "needleTransition"),
                    Pair.create(glass, "glassTransition"));
            this.startActivityForResult(startNewActivity, REQUEST_CODE, transitionActivityOptions.toBundle());

        }else{
            show(getResources().getString(R.string.compass_disable_msg));
        }
    }

    public void startCompass(View needle) {

        // From M, a held location permission opens the compass at once. When it is not held, the
        // request's answer goes to onRequestPermissionsResult, which calls showCompass on a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,MY_PERMISSIONS_REQUEST_LOCATION,R.string.deny_permission_msg_location, new MyListener() {
                @Override
                public void update(int permission) {
                    if(permission == 1)
                        showCompass();
                }
            });

        }
        else {
            showCompass();
        }

    }

    public void show(String text) {
        Toast toast = Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds a custom dialog explaining a denied permission. The view with id positive only
     * dismisses the dialog. The view with id negative asks the system for the permission and then
     * dismisses.
     */
    public void showExplanation(final String permission, final int request_code, int message){
        final View explanation_view = getLayoutInflater().inflate(R.layout.alertdialog_camera, null);
        TextView turn_on = (TextView)explanation_view.findViewById(R.id.positive);
        TextView turn_off = (TextView)explanation_view.findViewById(R.id.negative);
        TextView description = (TextView)explanation_view.findViewById(R.id.description);

        String textMessage = getResources().getString(message);
        // Every pair of spaces is removed. For example, "a   b" with three spaces becomes "a b",
        // and four spaces vanish completely.
        textMessage = textMessage.replaceAll("  ","");

        description.setText(textMessage);

        turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerta.dismiss();
            }
        });

        turn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{permission},
                        request_code);


                alerta.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(explanation_view);

        alerta = builder.create();
        // Window features must be requested before show(), so this call comes first.
        alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alerta.show();
    }

    /** Avisa o listener com 1 quando a permissão já foi concedida e com 0 quando não foi **/
    public void settingPermission(String permission, int code, int message, MyListener listener){

        // When the permission is not held, the listener hears 0 first. Then the explanation dialog
        // opens if the system says a rationale is due; otherwise the system request starts. A
        // later grant reaches onRequestPermissionsResult, not this listener.
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {

            if(listener!= null){
                listener.update(0);
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                //Mostra explicação ao usuário por que quando negar
                showExplanation(permission, code, message);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, code);

            }

        } else {
            if(listener!= null){
                listener.update(1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the camera and location codes are handled. An empty grantResults, as when the
        // request is cancelled, counts as a denial, and nothing happens.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    enableResourcesFlash();
                    initFlash();

                }
                break;

            }
            case MY_PERMISSIONS_REQUEST_LOCATION: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showCompass();
                }
                break;
            }
        }
    }

}
