/*
 * Exercises the two older torch back ends on their own, without MainActivity. FlashOlderAPI lights
 * the torch through the FLASH_MODE of a camera2 capture request, and FlashDeprecatedAPI sets the
 * flash mode of an android.hardware.Camera behind a preview. Both keep their state in static
 * fields, which the tests read by reflection through Phone.get and clear in tearDown. Camera work
 * completes on the main looper, so the tests idle it, polling against a deadline where the camera
 * opens in the background. Two custom shadows supply a looper for the capture session and a camera
 * that refuses to open.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The back ends that Flash picks on API 21-22 and below 21, driven directly. */
@RunWith(RobolectricTestRunner.class)
public class LegacyFlashTest {

    /**
     * Resets the static torch flags and camera2 objects, so one test's open camera or lit state
     * does not carry into the next.
     */
    @After
    public void tearDown() throws Exception {
        Phone.set(FlashOlderAPI.class, "statusTorch", false);
        Phone.set(FlashOlderAPI.class, "mCameraDevice", null);
        Phone.set(FlashOlderAPI.class, "mSession", null);
        Phone.set(FlashDeprecatedAPI.class, "statusTorch", false);
    }

    /**
     * Format of the only stream configuration the test camera offers.
     */
    private static final int IMPLEMENTATION_DEFINED = 0x22;

    @Test
    @Config(shadows = ShadowCameraOnThisLooper.class)
    public void olderApiSetsTheTorchModeOfItsRepeatingRequest() throws Exception {
        // A back-facing camera with one 640x480 output, so getBackFacingCameraId finds it and a
        // capture session can be configured.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[] {new StreamConfiguration(IMPLEMENTATION_DEFINED, 640, 480, false)},
                new StreamConfigurationDuration[0], new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        shadowOf(Phone.cameraManager()).addCamera(Phone.CAMERA_ID, characteristics);

        FlashOlderAPI flash = new FlashOlderAPI(Phone.cameraManager());
        assertEquals(Phone.CAMERA_ID, flash.getBackFacingCameraId());
        flash.init();
        // Without a configured session, setOn waits for a later call.
        flash.setOn(Phone.CAMERA_ID);
        assertFalse(flash.isActive());
        // Idling runs the camera open and session callbacks queued on the main looper. Only after
        // that is the torch request built and the flash active.
        ShadowLooper.idleMainLooper();
        // The camera opened and its session's first request lit the torch.
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, (int) request().get(CaptureRequest.FLASH_MODE));
        assertTrue(flash.isActive());
        // setOff must change the same builder the session uses, which request() reads back.
        flash.setOff(Phone.CAMERA_ID);
        assertFalse(flash.isActive());
        assertEquals(CameraMetadata.FLASH_MODE_OFF, (int) request().get(CaptureRequest.FLASH_MODE));
    }

    /** On a phone a null handler means this thread's looper; Robolectric's camera needs one. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class ShadowCameraOnThisLooper extends ShadowCameraDeviceImpl {
        /**
         * Replaces createCaptureSession. Only a null handler is swapped for one on the calling
         * thread's looper; any other handler passes through unchanged.
         */
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler == null ? new Handler(Looper.myLooper()) : handler);
        }
    }

    private static CaptureRequest.Builder request() throws Exception {
        // The field buider is static, so the owner is null.
        return (CaptureRequest.Builder) Phone.get(FlashOlderAPI.class, null, "buider");
    }

    @Test
    public void deprecatedApiSetsTheCameraFlashMode() throws Exception {
        // Camera 0 is registered as back-facing, and the singleton gets a SurfaceView before init,
        // so the preview has a surface.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FlashSigletonAPIDeprecated.getSingletonObject().setSurface(new SurfaceView(Phone.app()));
        FlashDeprecatedAPI flash = new FlashDeprecatedAPI();
        flash.init();
        // The camera opens in the background, then the preview starts on the main thread.
        long end = System.currentTimeMillis() + 3000;
        Camera camera;
        // Each pass idles the main looper and rereads mCamera. The loop ends once the camera
        // exists and is previewing, or fails after three seconds.
        do {
            ShadowLooper.idleMainLooper();
            camera = (Camera) Phone.get(FlashDeprecatedAPI.class, null, "mCamera");
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (camera == null || !shadowOf(camera).isPreviewing());

        // The preview starts with the torch lit.
        assertTrue(flash.isActive());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // A null camera id is accepted, because this back end acts on its own mCamera.
        flash.setOff(null);
        assertFalse(flash.isActive());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        flash.setOn(null);
        assertTrue(flash.isActive());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // close must release the camera, as the shadow records.
        flash.close();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Camera 0 held by another app. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Every open attempt throws, so init never obtains a camera.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void deprecatedApiGivesUpOnABusyCameraAfterTwoSeconds() throws Exception {
        FlashSigletonAPIDeprecated.getSingletonObject().setSurface(new SurfaceView(Phone.app()));
        FlashDeprecatedAPI flash = new FlashDeprecatedAPI();
        flash.init();
        long end = System.currentTimeMillis() + 5000;
        // The loop ends once camTask is cleared, which marks the end of the attempts. The
        // five-second deadline leaves room beyond the two seconds of retries, and the status must
        // stay false.
        do {
            ShadowLooper.idleMainLooper();
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (Phone.get(FlashDeprecatedAPI.class, null, "camTask") != null);
        assertFalse(flash.getStatus());
    }
}
