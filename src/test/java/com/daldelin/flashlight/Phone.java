/*
 * Sets up the phone side the tests need under Robolectric and clears the app's static state
 * between tests. withCameraAndFlash and ready build hardware and permissions in layers, ready
 * adding compass sensors and grants on top, and they must run before an activity is built. reset
 * first shuts down the flash executor, so no job runs while static fields change, and then writes
 * each field's starting value through set. get and set reach private fields by name through
 * reflection, so a renamed field fails only at run time.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The phone's part under Robolectric: a back camera with a flash, the camera feature, playable
 * sounds and granted permissions; and, between tests, an end to the app's process-wide singletons.
 */
final class Phone {

    /**
     * Id of the single camera that withCameraAndFlash registers; torchOn reads the torch of this
     * camera.
     */
    static final String CAMERA_ID = "0";

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static CameraManager cameraManager() {
        return (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
    }

    /** A back camera with a flash, the camera feature, and sounds that the media player can play. */
    static void withCameraAndFlash() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager()).addCamera(CAMERA_ID, characteristics);
        try {
            // Turning the torch off first gives the shadow a stored state for this id, so torchOn
            // has a value to read from the start.
            cameraManager().setTorchMode(CAMERA_ID, false);
        } catch (CameraAccessException e) {
            // The checked exception becomes a test failure, since setup cannot go on without the
            // camera.
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Every data source reports a 100 ms duration and no preparation delay, so MediaPlayer can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The app's preferences file. */
    static SharedPreferences prefs() {
        // Tests write settings to this file before a launch and inspect it afterwards.
        return app().getSharedPreferences("file_flashlight", Context.MODE_PRIVATE);
    }

    /** The intent of the screen that {@code from} started last, checked to open {@code type}. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // Takes the next recorded start, so successive calls walk through the starts in order.
        // When none is left, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The usual start: camera with flash, compass sensors, camera and location granted. */
    static void ready() {
        // ready adds the accelerometer and magnetic sensors and grants camera and location on top
        // of withCameraAndFlash.
        withCameraAndFlash();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static boolean torchOn() {
        // Reads the torch state of CAMERA_ID as the shadow CameraManager last recorded it.
        return shadowOf(cameraManager()).getTorchMode(CAMERA_ID);
    }

    /** Stops the flash thread and forgets the singletons, as a new process would. */
    static void reset() throws Exception {
        Object manager = get(FlashManager.class, null, "managerFlash");
        // A null managerFlash means no FlashManager was created in this test, so there is no
        // executor to stop.
        if (manager != null) {
            SerialExecutor executor = (SerialExecutor) get(FlashManager.class, manager, "serialExecutor");
            ExecutorService service = executor.executorService;
            // shutdownNow interrupts the running job, and the wait gives it up to five seconds to
            // end before the fields change beneath it.
            service.shutdownNow();
            service.awaitTermination(5, TimeUnit.SECONDS);
        }
        set(FlashManager.class, "managerFlash", null);
        set(FlashManager.class, "flash", null);
        set(FlashCurrentAPI.class, "statusTorch", false);
        set(StrobeRegulator.class, "strobeRegulator", null);
        set(CompassManager.class, "compassManager", null);
        set(MainActivity.class, "managerFlash", null);
        set(MainActivity.class, "compassManager", null);
        set(MainActivity.class, "strobeRegulator", null);
        set(MainActivity.class, "startNewActivity", false);
        set(MyBroadcastReceiver.class, "managerFlash", FlashManager.getSingletonObject());
        set(FlashStrobeSOSRunnable.class, "i", 0);
        // levelBright is reachable directly, so it is set to 255 without reflection.
        FlashScreen.levelBright = 255;
        set(FirebaseInAppMessaging.class, "instance", null);
    }

    static Object get(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in type itself, not inherited ones. A null
        // owner reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Always passes null as the owner, so only static fields can be written this way.
        field.set(null, value);
    }
}
