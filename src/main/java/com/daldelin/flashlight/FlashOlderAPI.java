/*
 * Drives the torch through the camera2 API by opening a camera device and keeping a preview
 * capture session whose repeating request carries a flash mode. init picks the back-facing camera
 * and opens it. MyStateCallBack then builds the request on a small SurfaceTexture target,
 * configures the session and starts the repeating request. setOn and setOff act only once that
 * session exists: they rewrite FLASH_MODE on the shared builder and resubmit it, and statusTorch
 * records the last state set. Every field is static, so all instances share one camera, builder
 * and session.
 */
package com.daldelin.flashlight;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class FlashOlderAPI implements InterfaceFlash {

    private static CameraManager cameraManager;
    /**
     * Replaced by init with the back-facing id; openCamTask opens whatever id is stored here.
     */
    private static String id = "0";
    private static String log = " ";
    private static CameraDevice mCameraDevice;
    /**
     * One builder shared by the session callback and by setOn/setOff; its FLASH_MODE is changed in
     * place and rebuilt on each submit.
     */
    private static CaptureRequest.Builder buider;
    private static Surface surface;
    private static CameraCaptureSession mSession;
    private static SurfaceTexture surfaceTexture;

    /**
     * Written by the camera callback and by setOn/setOff, read by isActive; volatile makes each
     * write visible to any reading thread.
     */
    private static volatile boolean statusTorch = false;
    private static openCamTask camTask;

    FlashOlderAPI(CameraManager cameraManager) {
        FlashOlderAPI.cameraManager = cameraManager;
    }

    @Override
    public void init() {
        try {
            // When no back camera is found this is null, and that null is passed on to openCamera.
            id = getBackFacingCameraId();
            init(id);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getStatus() {
        // Only tells whether a manager was supplied, not whether a camera is open or the torch is
        // lit.
        return cameraManager != null;
    }

    @Override
    public boolean isActive() {
        return statusTorch;
    }

    private void init(String id) throws CameraAccessException {
        try {
            // A failed open is tried once more straight away; a second failure is swallowed and
            // mCameraDevice stays unset.
            cameraManager.openCamera(id, new MyStateCallBack(), null);
        } catch (Exception e) {
            try {
                cameraManager.openCamera(id, new MyStateCallBack(), null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setOn(String id) {
        try {
            // Does nothing while the torch is already marked on or before onConfigured has stored
            // the session; the id argument is not used, since the session already belongs to one
            // camera.
            if (!statusTorch) {
                if (buider != null && mSession != null) {
                    buider.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                    mSession.setRepeatingRequest(buider.build(), null, null);
                    statusTorch = true;
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setOff(String id) {
        try {
            // Guarded only by statusTorch, which first becomes true after a session was
            // configured; after close has cleared the session, the resulting exception is
            // swallowed and statusTorch stays true.
            if (statusTorch) {
                buider.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                mSession.setRepeatingRequest(buider.build(), null, null);
                statusTorch = false;
            }
        } catch (Exception ignored) {
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void close() {
        // Releases the device, and the session if one was configured; leaves statusTorch as it is.
        if (mCameraDevice != null) {
            if (mSession != null) mSession.close();
            mCameraDevice.close();
            mCameraDevice = null;
            mSession = null;
        }
    }

    @Override
    public boolean hasFlash(String id) {
        try {
            // A null FLASH_INFO_AVAILABLE fails on unboxing, and the catch then answers false, as
            // it does for an unknown id.
            return cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public String getBackFacingCameraId() {
        try {
            // Returns the first id in list order whose lens faces back; null if none does or if
            // the query throws.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                    return cameraId;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public String getLog() {
        return log;
    }

    /**
     * Takes a freshly opened device to a running torch: stores the device, builds the request,
     * creates a one-surface session and starts it. The disconnect and error callbacks do nothing,
     * so the static fields keep their last values.
     */
    public static class MyStateCallBack extends CameraDevice.StateCallback {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onOpened(CameraDevice camera) {
            FlashOlderAPI.mCameraDevice = camera;

            try {
                // The request already carries FLASH_MODE_TORCH, so the first repeating request in
                // onConfigured lights the torch, and statusTorch says so.
                FlashOlderAPI.buider = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                FlashOlderAPI.buider.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                FlashOlderAPI.buider.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                List<Surface> outputSurfaces = new ArrayList<>();

                FlashOlderAPI.surfaceTexture = new SurfaceTexture(1);
                // The texture is sized to one of the camera's own SurfaceTexture output sizes, so
                // the stream has a size the device lists.
                Size size1 = FlashOlderAPI.getSize(FlashOlderAPI.mCameraDevice.getId());
                FlashOlderAPI.surfaceTexture.setDefaultBufferSize(size1.getWidth(),
                        size1.getHeight());

                FlashOlderAPI.surface = new Surface(FlashOlderAPI.surfaceTexture);
                outputSurfaces.add(FlashOlderAPI.surface);
                // The same surface is both the session's only output and the request's target; a
                // request aimed at a surface outside the session would be rejected.
                FlashOlderAPI.buider.addTarget(FlashOlderAPI.surface);

                camera.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession s) {
                        // Storing the session here is what lets setOn and setOff submit requests
                        // from now on.
                        FlashOlderAPI.mSession = s;
                        try {
                            FlashOlderAPI.mSession.setRepeatingRequest(
                                    FlashOlderAPI.buider.build(),
                                    null, null);
                            FlashOlderAPI.statusTorch = true;
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                    }

                }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
        }

        @Override
        public void onError(CameraDevice camera, int error) {
        }
    }

    /**
     * Starts from the first listed size and replaces it only by a size smaller in both width and
     * height. Example: from 1920x1080, 640x480, 1280x400 it takes 640x480 and keeps it, since 1280
     * is not below 640.
     */
    private static Size getSize(String id) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
        StreamConfigurationMap streamConfigurations = cameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurations.getOutputSizes(SurfaceTexture.class);
        Size smallest = sizes[0];  //Just to avoid null
        for (Size s : sizes) {
            if (smallest.getWidth() > s.getWidth() && smallest.getHeight() > s.getHeight()) {
                smallest = s;
            }
        }
        return smallest;
    }

    /**
     * Keeps calling openCamera in the background until a callback has stored a device. It counts
     * SecurityException and CameraAccessException failures: after three counted failures, the
     * fourth ends the loop. cont is static, so the count is shared by every run of the task.
     */
    public static class openCamTask extends AsyncTask<Void, Void, Void> {

        private static int cont = 0;

        @SuppressLint("MissingPermission")
        @Override
        protected Void doInBackground(Void... params) {
            while (FlashOlderAPI.mCameraDevice == null) {
                try {
                    FlashOlderAPI.cameraManager.openCamera(FlashOlderAPI.id, new MyStateCallBack(), null);
                } catch (SecurityException e) {
                    if (cont != 3) cont++;
                    else break;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    if (cont != 3) cont++;
                    else break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
