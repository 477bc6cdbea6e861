/*
 * Runs one torch on or off request on a worker thread. It calls FlashTask once and reports
 * DECODE_STATE_COMPLETED, then spins until more than 600 ms have passed and repeats the same call,
 * stopping early if the thread is interrupted.
 */
package com.daldelin.flashlight;

class FlashCallerRunnable implements Runnable {
    public static final int DECODE_STATE_COMPLETED = 255;
    private FlashTask flashTask;
    /**
     * Static, so each new runnable overwrites the mode seen by all instances.
     */
    private static int callMode;

    public FlashCallerRunnable(FlashTask flashTask, int  callMode){
        this.flashTask = flashTask;
        this.callMode = callMode;
    }
    private static long current_time;
    @Override
    public void run() {
        if(callMode == ButtonView.ON){
            flashTask.callStartFlash();
        }else{
            flashTask.callShutdownFlash();
        }
        flashTask.handleDecodeState(DECODE_STATE_COMPLETED);
        current_time = System.currentTimeMillis();
        boolean status = false;
        // Repeats the call once after 600 ms unless interrupted
        while(!status) {
            if(Thread.interrupted())break;
            if( (System.currentTimeMillis() - current_time) > 600) {
                if(callMode == ButtonView.ON){
                    flashTask.callStartFlash();
                }else{
                    flashTask.callShutdownFlash();
                }
                status = true;
            }
        }
    }
}
