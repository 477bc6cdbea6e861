/*
 * Holds the app's settings as public static int flags, loaded from a private SharedPreferences
 * file and written back to it. Each flag is TRUE, FALSE or NO_EXISTS; NO_EXISTS marks a key that
 * was never stored. setActivity must come before init, save or close, because each of them gets
 * the preferences file and the key strings through that activity. init reads the stored flags and
 * then fills in defaults for the missing ones; close only saves.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

@SuppressWarnings("unused")
public class FlashPreferencesManager {
    //Values
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    /**
     * This is the default read returns for keys never stored, and what exist() tests for.
     */
    public static final int NO_EXISTS = 2;

    //Flash
    public static int ON_FLASH;
    public static int HAS_FLASH;
    public static int HAS_CAMERA;

    //Sound
    public static int ON_SOUND;
    public static int ON_NOTIFICATOR;

    //Vibrator
    public static int ON_VIBRATOR;
    public static int ON_SHAKE;

    //Compass
    public static int ON_COMPASS;

    //Others
    public static int ON_ANIMATION_HAND;
    public static int ON_ADS;

    private static FlashPreferencesManager flashPreferencesManager;

    /**
     * Creates the shared instance on first use; synchronized so that two first calls at once
     * cannot create two instances.
     */
    public static synchronized FlashPreferencesManager getSingletonObject() {
        if (flashPreferencesManager == null) {
            flashPreferencesManager = new FlashPreferencesManager();
        }
        return flashPreferencesManager;
    }

    //Preferences
    private SharedPreferences.Editor editor;
    private MainActivity mainActivity;

    //Key for file
    private static final String MY_PREFS_NAME = "file_flashlight";

    //Insert the activity
    public void setActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void init() {
        read();
        checkValues();
    }

    public void close() {
        save();
    }

    //private reading method
    private void read() {
        // Keys come from string resources, so a value stored under a changed resource string reads
        // back as NO_EXISTS.
        SharedPreferences prefs = mainActivity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        HAS_FLASH = prefs.getInt(mainActivity.getString(R.string.key_flash), NO_EXISTS);
        HAS_CAMERA = prefs.getInt(mainActivity.getString(R.string.key_camera), NO_EXISTS);
        ON_SOUND = prefs.getInt(mainActivity.getString(R.string.key_sound), NO_EXISTS);
        ON_VIBRATOR = prefs.getInt(mainActivity.getString(R.string.key_vibrator), NO_EXISTS);
        ON_SHAKE = prefs.getInt(mainActivity.getString(R.string.key_shake), NO_EXISTS);
        ON_NOTIFICATOR = prefs.getInt(mainActivity.getString(R.string.key_notificator), NO_EXISTS);
        ON_FLASH = prefs.getInt(mainActivity.getString(R.string.key_flash_started), NO_EXISTS);
        ON_COMPASS = prefs.getInt(mainActivity.getString(R.string.key_compass), NO_EXISTS);
        ON_ANIMATION_HAND = prefs.getInt(mainActivity.getString(R.string.key_animation_hand), NO_EXISTS);
    }

    //writing method
    public void save() {
        //touch preferences editors
        editor = mainActivity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Every flag read in read() is written back under the same key, so a read followed by save
        // keeps the file unchanged.
        editor.putInt(mainActivity.getString(R.string.key_flash), HAS_FLASH);
        editor.putInt(mainActivity.getString(R.string.key_camera), HAS_CAMERA);
        editor.putInt(mainActivity.getString(R.string.key_sound), ON_SOUND);
        editor.putInt(mainActivity.getString(R.string.key_vibrator), ON_VIBRATOR);
        editor.putInt(mainActivity.getString(R.string.key_shake), ON_SHAKE);
        editor.putInt(mainActivity.getString(R.string.key_notificator), ON_NOTIFICATOR);
        editor.putInt(mainActivity.getString(R.string.key_flash_started), ON_FLASH);
        editor.putInt(mainActivity.getString(R.string.key_compass), ON_COMPASS);
        editor.putInt(mainActivity.getString(R.string.key_animation_hand), ON_ANIMATION_HAND);
        //Save changes
        editor.commit();
    }

    private boolean exist(int position) {
        // Only the value 2 counts as missing; a stored 0 or 1 is kept as is.
        return position != NO_EXISTS;
    }

    public void checkValues() {
        //Fill in defaults for values that were never stored
        if (!exist(HAS_CAMERA))
            if (checkCameraHardware(mainActivity.getApplicationContext()))
                HAS_CAMERA = TRUE;
            else
                HAS_CAMERA = FALSE;
        // ON_SOUND gets TRUE only when HAS_FLASH is missing too; with HAS_FLASH stored and
        // ON_SOUND not, ON_SOUND stays NO_EXISTS (2).
        if (!exist(HAS_FLASH) && !exist(ON_SOUND)) {
            ON_SOUND = TRUE;
        }
        if (!exist(ON_NOTIFICATOR)) {
            ON_NOTIFICATOR = TRUE;
        }
        if (!exist(ON_FLASH)) {
            ON_FLASH = TRUE;
        }
        if (!exist(ON_VIBRATOR)) {
            ON_VIBRATOR = TRUE;
        }
        if (!exist(ON_SHAKE)) {
            ON_SHAKE = TRUE;
        }
        if (!exist(ON_COMPASS)) {
            ON_COMPASS = TRUE;
        }
        // Unlike the other switches, the hand animation defaults to FALSE.
        if (!exist(ON_ANIMATION_HAND)) {
            ON_ANIMATION_HAND = FALSE;
        }
    }

    public void setFlash(int value) {
        // checkValues gives HAS_FLASH no default, so this setter or a stored value is its only
        // source.
        HAS_FLASH = value;
    }

    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA stands for a back-facing camera, so a device with only a front camera
        // yields FALSE.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
