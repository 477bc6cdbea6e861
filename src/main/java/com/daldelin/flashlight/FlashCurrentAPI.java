/*
 * Drives the torch through the camera2 CameraManager on API 23 and up. A TorchCallback, registered
 * by init and removed by close, writes each reported torch state into statusTorch. setOn and
 * setOff consult that flag to skip requests that would not change anything, and isActive returns
 * it. The manager, handler, callback and flag are static and shared by every instance.
 */
package com.daldelin.flashlight;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FlashCurrentAPI implements InterfaceFlash {
    private static CameraManager cameraManager;
    private String log = "";
    private static Handler mBackgroundHandler;
    private static CameraManager.TorchCallback torchCallback;
    private static volatile boolean statusTorch;
    FlashCurrentAPI(CameraManager cameraManager){
        this.cameraManager = cameraManager;
        // A Handler built without a Looper binds to the constructing thread's Looper, so the torch
        // callbacks are delivered on that thread.
        mBackgroundHandler = new Handler() {
            public void handleMessage(Message msg) {
            }
        };
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                statusTorch = enabled;
            }
            @Override
            public void onTorchModeUnavailable(@NonNull String cameraId) {
                super.onTorchModeUnavailable(cameraId);
            }
        };
    }

    @Override
    public void init() {
        registerTorch();
    }

    @Override
    public void setOn(String cameraId) {
        try {
            // Relies on the registered callback having reported the current state; any exception
            // from setTorchMode is caught and ignored.
            if (!statusTorch)
                cameraManager.setTorchMode(cameraId, true);
        }catch (Exception e){
        }
    }

    @Override
    public void setOff(String cameraId) {
        try {
            if (statusTorch)
                cameraManager.setTorchMode(cameraId, false);
        }catch (Exception e){
        }
    }

    @Override
    public void close() {
        // Switches off the first back-facing camera's torch before dropping the callback, while
        // statusTorch can still show it lit.
        setOff(getBackFacingCameraId());
    unRegisterTorch();
    }

    @Override
    public boolean hasFlash(@Nullable String cameraId) {
        try {
            // A missing FLASH_INFO_AVAILABLE value fails unboxing, and that or any lookup error
            // ends in false.
            CameraCharacteristics camChars = cameraManager.getCameraCharacteristics(cameraId);
            return camChars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }catch (Exception e){
        }
        return false;
    }
    @Override
    public boolean getStatus() {
        return cameraManager != null;
    }

    @Override
    public String getBackFacingCameraId() {
        try {
            // Returns the first id whose lens faces back, or null when none does or the lookup
            // fails.
            for (final String cameraId : cameraManager.getCameraIdList()) {
                final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                final int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) return cameraId;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String getLog() {
        return log;
    }
    public void registerTorch(){
        if(cameraManager != null) {
            cameraManager.registerTorchCallback(torchCallback, mBackgroundHandler);
        }
    }
    public void unRegisterTorch(){
        if(cameraManager != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
        }
    }

    @Override
    public boolean isActive() {
        return statusTorch;
    }
}
