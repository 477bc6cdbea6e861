/*
 * Singleton that owns the shared Flash object and schedules every torch request. with supplies the
 * context, preferences and button, and init builds a Flash suited to the SDK and caches the back
 * camera id. The start and shutdown methods wrap each request in a FlashTask with a button and
 * hand a runnable to serialExecutor, which wraps a single-thread executor. startTorch and
 * shutdownTorch are the static entry points that call setOn and setOff on the shared flash with
 * cameraId, so init must have run first.
 */
package com.daldelin.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.concurrent.Executors;

public class FlashManager {
    private static FlashPreferencesManager mFlashPreferencesManager;
    public static final int TASK_COMPLETE = 0x12;
    private SerialExecutor serialExecutor = new SerialExecutor(Executors.newSingleThreadExecutor());
    private ButtonView callFlashButton;
    private static Flash flash;
    private static FlashManager managerFlash;
    private Context mContext;
    public static String cameraId;
    private FlashManager(){
    }
    public static synchronized FlashManager getSingletonObject() {
        if (managerFlash == null) {
            managerFlash = new FlashManager();
        }
        return managerFlash;
    }
    public void with(Context context,ButtonView button,FlashPreferencesManager flashPreferencesManager){
        // The first context and preferences manager are kept for good, while the button is
        // replaced on every call.
        this.mContext = (this.mContext != null)?this.mContext : context;
        this.mFlashPreferencesManager= (this.mFlashPreferencesManager != null)?this.mFlashPreferencesManager : flashPreferencesManager;
        this.callFlashButton = button;
    }
    public Context getContext() {return mContext;}
    public Flash getFlash(){return flash;}
    public ButtonView getFlashButton(){return this.callFlashButton;}
    /**
     * Bound to the main Looper, so messages posted from worker threads are handled on the UI
     * thread; TASK_COMPLETE is received but triggers no further work.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            // Gets the flashTask from the incoming Message object.
            FlashTask flashTask = (FlashTask) inputMessage.obj;

            // Gets the flashTask button view
            ButtonView buttonView = flashTask.getButtonView();

            switch (inputMessage.what) {
                // The decoding is done
                case TASK_COMPLETE:
                    break;
                default:
                    super.handleMessage(inputMessage);
                    break;

            }
        }
    };
    /**
     * Requires with() first. It acts only when HAS_CAMERA is TRUE, and the constructor choice
     * matches Flash's TYPE 2 below API 21. On that path cameraId ends up null.
     */
    public void init(){
        if(mFlashPreferencesManager.HAS_CAMERA == FlashPreferencesManager.TRUE){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                flash = new Flash();
                flash.init();
            }else{
                CameraManager cameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
                flash = new Flash(cameraManager);
                flash.init();
            }
            cameraId = flash.getBackFacingCameraId();
        }
    }
    /**
     * Only TASK_COMPLETE is forwarded to the main-thread handler, carrying the FlashTask as the
     * message object; other states are dropped.
     */
    public void handleState(FlashTask flashTask, int state) {
        switch (state) {
            case TASK_COMPLETE:
                Message completeMessage = handler.obtainMessage(state, flashTask);
                completeMessage.sendToTarget();
                break;
        }
    }
    /**
     * ButtonView.ON turns the torch on; any other value turns it off.
     */
    public void startFlash(int flashStatus){
        FlashTask flashTask = new FlashTask();
        flashTask.setButtonView(this.callFlashButton);
        serialExecutor.execute(new FlashCallerRunnable(flashTask, flashStatus));
    }
    /**
     * The UI update is posted to the button's view so it runs on that view's thread. A delay of
     * exactly 0 turns the torch on once; any other value starts a strobe with that delay.
     */
    public void initFlash(float delay){
        FlashTask flashTask = new FlashTask();
        this.callFlashButton.getViewButton().post(new Runnable() {
            @Override
            public void run() {
                callFlashButton.updateUI(true);
            }
        });
        flashTask.setButtonView(this.callFlashButton);
        if(delay == 0f){
            serialExecutor.execute(new FlashCallerRunnable(flashTask, ButtonView.ON));
        }else{
            serialExecutor.execute(new FlashStrobeRunnable(delay,flashTask));
        }
    }
    /**
     * Unlike initFlash, this updates the button on the calling thread, and a zero or negative
     * delay falls back to a single on request.
     */
    public void startStrobe(float delay){
        this.callFlashButton.updateUI(true);
        FlashTask flashTask = new FlashTask();
        flashTask.setButtonView(this.callFlashButton);
        if(delay>0f) {
            serialExecutor.execute(new FlashStrobeRunnable(delay, flashTask));
        }else {
            serialExecutor.execute(new FlashCallerRunnable(flashTask, ButtonView.ON));
        }
    }
    public void startSOS(ButtonView buttonView){
        FlashTask flashTask = new FlashTask();
        flashTask.setButtonView(buttonView);
        serialExecutor.execute(new FlashStrobeSOSRunnable(flashTask));
    }
    public void shutdownSOS(ButtonView buttonView){
        // Resets the manager's own button, while the off request carries the given buttonView.
        this.callFlashButton.updateUI(false);
        FlashTask flashTask = new FlashTask();
        flashTask.setButtonView(buttonView);
        serialExecutor.execute(new FlashCallerRunnable(flashTask,ButtonView.OFF));
    }
    public void restartFlash(){
        this.init();
    }
    public void closeFlash(){
        if(flash!=null) flash.close();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public synchronized boolean isActive(){
        if(flash != null) return flash.isActive();
        return false;
    }
    public void show(String message) {
        Toast.makeText(this.mContext, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Static synchronized, so on and off calls lock the class and cannot overlap; flash must have
     * been created by init.
     */
    public static synchronized void startTorch(){
        flash.setOn(cameraId);
    }
    public static synchronized void shutdownTorch(){
        flash.setOff(cameraId);
    }

}
