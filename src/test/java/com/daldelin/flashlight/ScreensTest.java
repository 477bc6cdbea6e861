/*
 * Drives the flashlight's screens as a user would, under Robolectric, and checks what they leave
 * behind: system brightness, started intents, shown dialogs, toasts, sensor listeners and stored
 * preferences. Most tests start from Phone.ready(), reach a screen by clicking on MainActivity,
 * then build the next activity from the intent that Phone.started returns through follow. Fake
 * sensor events move the compass needles, and the AppOps mode for writing settings is switched to
 * cover both the granted and the refused path. Because Phone holds state across tests, tearDown
 * resets it after each one.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screen light, the compass screens, the hand guide and CompassDialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() throws Exception {
        // Clears the state that Phone keeps between tests, so that a grant or preference from one
        // test cannot leak into the next.
        Phone.reset();
    }

    private static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int brightness() throws Exception {
        // Reads the system-wide brightness that FlashScreen writes, not the window's own
        // brightness.
        return Settings.System.getInt(Phone.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    /** Starts the activity that the last click asked for, as the system would. */
    private static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        // The intent returned by Phone.started becomes the launch intent, so the new activity sees
        // the same extras that the click put there.
        return Robolectric.buildActivity(type, Phone.started(from, type)).setup();
    }

    @Test
    public void screenLightRaisesTheBrightnessStepsItAndWritesTheOldValueBack() throws Exception {
        Phone.ready();
        // The starting value of 100 is what must come back once the screen light stops.
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        MainActivity main = launchMain();
        main.findViewById(R.id.button_screen).performClick();
        ActivityController<FlashScreen> controller = follow(main, FlashScreen.class);
        FlashScreen screen = controller.get();
        TextView percent = screen.findViewById(R.id.percent);

        // The light opens at full brightness and shows 100 percent.
        assertEquals(255, brightness());
        assertEquals("100", percent.getText().toString());
        screen.removeBright(null);
        // One step down fits a step of 255/8: 255 − 31.875 = 223.125, stored as 223, and
        // 223.125/255 is 87.5 percent, shown as "87" with a trailing space.
        assertEquals(223, brightness());
        assertEquals("87 ", percent.getText().toString());

        screen.findViewById(R.id.button_flash).performClick();
        Phone.started(screen, MainActivity.class);
        // Only stopping the screen writes the saved brightness back; leaving through the button
        // alone is not asserted to do so.
        controller.pause().stop();
        assertEquals(100, brightness());
    }

    @Test
    public void brightnessStepsStopAtBothEnds() throws Exception {
        Phone.ready();
        FlashScreen screen = Robolectric.buildActivity(FlashScreen.class).setup().get();
        screen.addBright(null);
        // Stepping up from full brightness stays clamped at 255.
        assertEquals(255, FlashScreen.levelBright, 0);
        // Nine steps down are more than the range needs, so the last ones check that the level
        // stays at 0 and does not go below it.
        for (int i = 0; i < 9; i++) {
            screen.removeBright(null);
        }
        assertEquals(0, FlashScreen.levelBright, 0);
        assertEquals(0, brightness());
        screen.addBright(null);
        // One step up from 0 gives 31, which fits the same step of 31.875, truncated.
        assertEquals(31, brightness());
    }

    private static void writeSettings(int mode) {
        // Sets the app-op behind Settings.System.canWrite, so the test can decide whether
        // FlashScreen may write the brightness.
        shadowOf((AppOpsManager) Phone.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), Phone.app().getPackageName(), mode);
    }

    @Test
    public void aGrantGivenOnTheSystemScreenStillWritesTheOldValueBack() throws Exception {
        Phone.ready();
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60);
        // The grant is refused at the first start, so FlashScreen cannot write and the old
        // brightness is still unchanged at 60.
        writeSettings(AppOpsManager.MODE_ERRORED);
        ActivityController<FlashScreen> controller = Robolectric.buildActivity(FlashScreen.class).setup();
        controller.pause().stop();
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Once the grant arrives on the system screen, the restarted screen raises the brightness
        // to 255, and pausing must still restore the 60 from before.
        controller.restart().resume();
        assertEquals(255, brightness());
        controller.pause();
        assertEquals(60, brightness());
    }

    @Test
    public void withoutTheWriteSettingsGrantTheDialogOffersTheSystemScreen() throws Exception {
        Phone.ready();
        writeSettings(AppOpsManager.MODE_ERRORED);
        FlashScreen screen = Robolectric.buildActivity(FlashScreen.class).setup().get();
        // The offer is not shown right away, only after the main looper has run for up to 800 ms.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(screen.getString(R.string.deny_permission_msg_writesettings),
                ((TextView) offer.findViewById(R.id.description)).getText().toString());

        // "Not now" explains, and the explanation's own button leads to the system screen.
        offer.findViewById(R.id.negative).performClick();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        // A second dialog means "Not now" replaced the offer with an explanation instead of just
        // closing it.
        assertNotEquals(offer, explanation);
        assertTrue(explanation.isShowing());
        explanation.findViewById(R.id.negative).performClick();
        // Taking the intent with getNextStartedActivity also removes it, so the check on the
        // positive button below sees only its own intent.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        offer.findViewById(R.id.positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // The positive button both opens the system screen and dismisses the offer.
        assertFalse(offer.isShowing());
    }

    private static void sense(Sensor sensor, float... values) {
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        // Sends the event to every listener registered on the shadow SensorManager; the timestamp
        // only has to be present.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** Lying flat, with the magnetic field along the phone's x axis: north is 90 degrees right. */
    private static void pointNorthToTheRight() {
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        // Gravity of 9.8 along z means the phone lies flat with its screen up.
        sense(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0, 0, 9.8f);
        // A field along +x with a downward component makes magnetic north lie toward the phone's
        // right edge, which gives an azimuth of −90 degrees.
        sense(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 20, 0, -40);
    }

    private static float[] matrix(ImageView needle) {
        float[] values = new float[9];
        // Reads the needle's transform as nine values, so the tests can check its rotation angle
        // directly.
        needle.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void compassClickOpensTheCompassWhoseNeedleFollowsTheSensors() throws Exception {
        Phone.ready();
        MainActivity main = launchMain();
        main.findViewById(R.id.compass_background).performClick();
        CompassActivity compass = follow(main, CompassActivity.class).get();
        // Lets the activity finish any posted setup, such as registering its sensor listeners,
        // before events are sent.
        ShadowLooper.idleMainLooper();

        pointNorthToTheRight();
        float[] needle = matrix(compass.findViewById(R.id.needle));
        // The azimuth is -90 degrees: the needle turns 90 degrees clockwise, its tip to the right.
        assertEquals(0, needle[Matrix.MSCALE_X], 1e-4);
        // For a rotation by θ, MSCALE_X is cos θ and MSKEW_X is −sin θ; 0 and −1 give θ = 90
        // degrees, which on a y-down screen is clockwise.
        assertEquals(-1, needle[Matrix.MSKEW_X], 1e-4);

        compass.findViewById(R.id.button_screen).performClick();
        Phone.started(compass, MainActivity.class);
    }

    @Test
    public void locationIsAskedForBeforeTheCompassOpens() {
        // Camera and its permission are granted but location is not, so startCompass has to
        // request location first.
        Phone.withCameraAndFlash();
        Phone.grant(Manifest.permission.CAMERA);
        MainActivity main = launchMain();
        main.startCompass(null);
        // 12 is the request code that the permission result below must echo for MainActivity to
        // act on it.
        assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        main.onRequestPermissionsResult(12, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(12, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Phone.started(main, CompassActivity.class);
    }

    @Test
    public void withTheCompassOffAToastSaysSo() {
        Phone.ready();
        // A value of 0 for on_compass turns the compass off; commit writes it synchronously,
        // before the activity reads it.
        Phone.prefs().edit()
                .putInt("on_compass", 0).commit();
        MainActivity main = launchMain();
        main.findViewById(R.id.compass_background).performClick();
        // With the compass off, the click starts no activity and only shows the toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.compass_disable_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenNeedleFollowsTheSensorsUntilPaused() {
        Phone.ready();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ImageView needle = controller.get().findViewById(R.id.compass_needle);

        pointNorthToTheRight();
        // The main screen's needle turns the same 90 degrees as the compass screen's.
        assertEquals(-1, matrix(needle)[Matrix.MSKEW_X], 1e-4);

        controller.pause();
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        // Pausing must unregister every listener, or the sensors would keep feeding a screen that
        // is not shown.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void touchingTheHandHidesItForGoodAndOpensTheCompass() {
        Phone.ready();
        MainActivity main = launchMain();
        View hand = main.findViewById(R.id.hand_guide);
        assertEquals(View.VISIBLE, hand.getVisibility());
        // A touch down alone is enough; no click or touch up is sent.
        hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(View.GONE, hand.getVisibility());
        // Storing 1 under on_animation_hand is what keeps the hand hidden on later launches.
        assertEquals(1, Phone.prefs().getInt("on_animation_hand", 0));
        Phone.started(main, CompassActivity.class);
        // A fresh MainActivity reads that flag and never shows the hand again.
        assertEquals(View.GONE, launchMain().findViewById(R.id.hand_guide).getVisibility());
    }

    @Test
    public void compassDialogOpensItsLayout() {
        CompassDialog dialog = Robolectric.buildActivity(CompassDialog.class).setup().get();
        // The content frame holds exactly one child, the dialog's inflated layout.
        assertEquals(1, ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount());
    }
}
