/*
 * A strobe loop that busy-polls the clock and calls flashTask.callFlash() each time more than time
 * milliseconds have passed, until its thread is interrupted. Both time and the last-toggle stamp
 * are static, so all instances share them.
 */
package com.daldelin.flashlight;

class FlashStrobeRunnable implements Runnable{
    private static float time;
    private FlashTask flashTask;
    private static long current_time = System.currentTimeMillis();
    public FlashStrobeRunnable(float time,FlashTask flashTask) {
        FlashStrobeRunnable.time = time;
        this.flashTask = flashTask;
    }


    @Override
    public void run() {
        do{
            if(System.currentTimeMillis() - current_time > time){
                flashTask.callFlash();
                // Reset the time
                current_time = System.currentTimeMillis();
            }
        }while(!Thread.interrupted());
    }
}
