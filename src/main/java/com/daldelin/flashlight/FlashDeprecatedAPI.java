/*
 * Drives the torch through the legacy android.hardware.Camera API for devices below API 21. init
 * fetches a SurfaceView from FlashSigletonAPIDeprecated and starts openCamTask, which opens camera
 * 0 on a background thread. When that succeeds, start runs on the main thread, attaches the
 * surface callback, switches the torch on and starts the preview. The camera, the torch flag and
 * the pending task are static, so all instances share one camera, and close must release it before
 * init can open it again.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class FlashDeprecatedAPI implements InterfaceFlash{
    private static Camera mCamera;
    private static volatile boolean statusTorch;
    SurfaceView preview;
    SurfaceHolder mHolder;
    private MDepreFlash mdDepreFlash;
    Camera.Parameters params;
    private String log = "";
    Context context;
    private static openCamTask camTask;
    FlashDeprecatedAPI(){
    }
    @Override
    public void init() {
        preview = FlashSigletonAPIDeprecated.getSingletonObject().getSurface();
        // The camTask check keeps a second init from launching another opener while one is
        // pending; close clears both, and a failed open clears camTask.
        if(mCamera == null && camTask == null) {
            camTask = new openCamTask();
            camTask.execute();
        }
    }

    @Override
    public void setOn(String cameraId) {
        if(mCamera != null  && !statusTorch) {
            try {
                params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                statusTorch = true;
            } catch (Exception e) {
                // On failure the parameters read just before are applied again.
                if (params != null) {
                    mCamera.setParameters(params);
                }
            }
        }
    }

    @Override
    public void setOff(String cameraId) {
        if(mCamera != null) {
            params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            statusTorch = false;
        }
    }

    @Override
    public void close() {
        // The preview stops before the camera is unlocked and released, and mCamera and camTask
        // are reset last so a later init opens a new camera.
        if(mCamera != null) {
            statusTorch = false;
            mCamera.stopPreview();
            mCamera.unlock();
            mCamera.release();
            preview.getHolder().removeCallback(mdDepreFlash);
            mdDepreFlash = null;
            mCamera = null;
            camTask = null;
        }
    }

    @Override
    public boolean hasFlash(String cameraId) {
        if(mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                if (params != null) {
                    List<String> flashList = params.getSupportedFlashModes();
                    if (flashList != null && flashList.contains(Camera.Parameters.FLASH_MODE_TORCH))
                        return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public boolean getStatus() {
       return mCamera != null;
    }

    /**
     * Always null, so these methods never use the cameraId passed to them.
     */
    @Override
    public String getBackFacingCameraId() {
        return null;
    }

    @Override
    public String getLog() {
        return log;
    }

    @Override
    public boolean isActive() {
        return statusTorch;
    }


    /**
     * Opens camera 0 and returns null instead of throwing when opening fails.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(0);
        } catch (Exception e) {

        }
        return c;
    }
    /**
     * Runs right after the camera opens, so it turns the torch on at once: init followed by a
     * successful open leaves statusTorch true.
     */
    public void start(){
            mHolder = preview.getHolder();
            mdDepreFlash = new MDepreFlash();
            mHolder.addCallback(mdDepreFlash);
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            statusTorch = true;
            mCamera.startPreview();

    }
    public class MDepreFlash implements SurfaceHolder.Callback{
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Hands the new surface to the camera as its preview display once both exist.
            FlashDeprecatedAPI.this.mHolder = surfaceHolder;
            FlashDeprecatedAPI.this.mHolder.addCallback(this);
            try {
                if (FlashDeprecatedAPI.this.mHolder != null && mCamera != null)
                    mCamera.setPreviewDisplay(FlashDeprecatedAPI.this.mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
                FlashDeprecatedAPI.this.mHolder = null;
        }
    }
    public class openCamTask extends  AsyncTask<Void,Void,Void>{
        /**
         * Set when init builds the task object, so the two-second limit counts from then.
         */
        private long currentTime = System.currentTimeMillis();
        @Override
        protected Void doInBackground(Void... voids) {
                // Retries opening the camera until it succeeds or 2 seconds pass
                while(mCamera == null){
                    mCamera = getCameraInstance();
                    // Elapsed milliseconds are turned into seconds; at 2001 ms the value is 2.001,
                    // above 2, and the loop gives up with mCamera still null.
                    if((((System.currentTimeMillis())-currentTime)/1000f)>2){
                        break;
                    }
                }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Without a camera there is nothing to start, and init may try again.
            if(mCamera != null) start();
            else camTask = null;
        }
    }
}
