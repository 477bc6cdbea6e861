/*
 * Checks MainActivity's first launch on a phone whose camera has a flash: the values it loads into
 * FlashPreferencesManager's static fields, the hand guide it shows without writing the preferences
 * file, and how it asks for the camera permission, either at once or after an explanation dialog.
 * Phone.withCameraAndFlash grants no permission, so the activity has to request one.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Phone.reset after each test clears the static settings and singletons, so each launch here
 * starts as a first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /** A first launch fills the defaults, shows the hand guide and asks for the camera. */
    @Test
    public void launchFillsDefaultsAndAsksForTheCamera() {
        Phone.withCameraAndFlash();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, FlashPreferencesManager.ON_FLASH);
        assertEquals(1, FlashPreferencesManager.ON_SOUND);
        assertEquals(1, FlashPreferencesManager.ON_VIBRATOR);
        assertEquals(1, FlashPreferencesManager.ON_NOTIFICATOR);
        assertEquals(1, FlashPreferencesManager.ON_COMPASS);
        assertEquals(0, FlashPreferencesManager.ON_ANIMATION_HAND);
        assertEquals(1, FlashPreferencesManager.HAS_CAMERA);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hand_guide).getVisibility());
        // Nothing is written until the user acts.
        assertTrue(Phone.prefs().getAll().isEmpty());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 10 is the one the dialog path must reuse, and only CAMERA may be asked for.
        assertEquals(10, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
    }

    /** After an earlier denial the explanation dialog comes first; its allow button asks again. */
    @Test
    public void deniedBeforeShowsTheExplanation() {
        Phone.withCameraAndFlash();
        // With the rationale flag set for CAMERA, the activity must show its dialog and make no
        // request yet, as the null below shows.
        shadowOf(Phone.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Clicking the view with id negative must lead to the permission request with the same
        // code 10.
        dialog.findViewById(R.id.negative).performClick();
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
