/*
 * Picks one torch implementation from the device's SDK level and forwards every InterfaceFlash
 * call to it. getType maps API 23 and up to 0 (FlashCurrentAPI), API 21 to 22 to 1
 * (FlashOlderAPI), and anything older to 2 (FlashDeprecatedAPI); each method then switches on TYPE
 * and calls the matching delegate. The delegates and TYPE are static, so every Flash object shares
 * them and the latest constructor call decides which one is used. The CameraManager constructor
 * fills only the type 0 or 1 delegate, and the no-argument one fills only the type 2 delegate.
 */
package com.daldelin.flashlight;

import android.hardware.camera2.CameraManager;
import android.os.Build;

//Class facing o modulo hardware da lanterna.
public class Flash implements InterfaceFlash {
    private static FlashCurrentAPI flashCurrentAPI;
    private static FlashDeprecatedAPI deprecatedFlash;
    private static FlashOlderAPI flashOlderAPI;
    private static int TYPE;
    //0 atual
    //1 antiga
    //2 antiquissima :3
    Flash(){
        TYPE = getType();
        deprecatedFlash = new FlashDeprecatedAPI();
    }
    /**
     * Builds the camera2-based delegate matching TYPE; for TYPE 2 nothing is created here, so the
     * no-argument constructor is the one to use below API 21.
     */
    Flash(CameraManager cameraManager){
        TYPE = getType();
        switch (TYPE){
            case 0:
                flashCurrentAPI = new FlashCurrentAPI(cameraManager);
                break;
            case 1:
                flashOlderAPI = new FlashOlderAPI(cameraManager);
                break;
            default:
                break;
        }
    }
    @Override
    public void init(){
        switch (TYPE){
            case 0:
                flashCurrentAPI.init();
                break;
            case 1:
                flashOlderAPI.init();
                break;
            case 2:
                deprecatedFlash.init();
                break;
        }
    }

    @Override
    public void setOn(String cameraId) {
        switch (TYPE){
            case 0:
                flashCurrentAPI.setOn(cameraId);
                break;
            case 1:
                flashOlderAPI.setOn(cameraId);
                break;
            case 2:
                deprecatedFlash.setOn(cameraId);
                break;
        }
    }

    @Override
    public void setOff(String cameraId) {
        switch (TYPE){
            case 0:
                flashCurrentAPI.setOff(cameraId);
                break;
            case 1:
                flashOlderAPI.setOff(cameraId);
                break;
            case 2:
                deprecatedFlash.setOff(cameraId);
                break;
        }

    }

    @Override
    public void close() {
        switch (TYPE){
            case 0:
                flashCurrentAPI.close();
                break;
            case 1:
                flashOlderAPI.close();
                break;
            case 2:
                deprecatedFlash.close();
                break;
        }
    }

    /**
     * Returns false when TYPE matches no case; the other query methods fall back the same way, to
     * false or null.
     */
    @Override
    public boolean hasFlash(String cameraId) {
        switch (TYPE){
            case 0:
                return flashCurrentAPI.hasFlash(cameraId);
            case 1:
                return flashOlderAPI.hasFlash(cameraId);
            case 2:
                return deprecatedFlash.hasFlash(cameraId);
        }
        return false;
    }

    @Override
    public boolean getStatus() {
        switch (TYPE){
            case 0:
                return flashCurrentAPI.getStatus();
            case 1:
                return flashOlderAPI.getStatus();
            case 2:
                return deprecatedFlash.getStatus();
        }
        return false;

    }

    @Override
    public String getBackFacingCameraId() {
        switch (TYPE){
            case 0:
                return flashCurrentAPI.getBackFacingCameraId();
            case 1:
                return flashOlderAPI.getBackFacingCameraId();
            case 2:
                return deprecatedFlash.getBackFacingCameraId();
        }
        return null;
    }

    @Override
    public String getLog() {
        switch (TYPE){
            case 0:
                return flashCurrentAPI.getLog();
            case 1:
                return flashOlderAPI.getLog();
            case 2:
                return deprecatedFlash.getLog();
        }
        return null;
    }



    @Override
    public boolean isActive() {
        switch (TYPE){
            case 0:
                return flashCurrentAPI.isActive();
            case 1:
                return flashOlderAPI.isActive();
            case 2:
                return deprecatedFlash.isActive();
        }
        return false;
    }

    /**
     * Example: a device on API 22 fails the M (23) check and passes the LOLLIPOP (21) check, so it
     * gets type 1.
     */
    private int getType(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return 0;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return 1;
        }else{
            return 2;
        }

    }
}
