package com.daldelin.flashlight;

class FlashStrobeSOSRunnable implements Runnable{
    private FlashTask flashTask;
    /**
     * Wait in ms before each toggle: 300 for short pulses, 1500 for long ones, with 150, 500 and
     * 1500 as gaps. The first entry, 1, toggles almost at once.
     */
    private final static float[] sos = {1,
            300,150,
            300,150,
            300,500,
            1500,150,
            1500,150,
            1500,500,
            300,150,
            300,150,
            300,1500};
    private static int tam = sos.length;
    long current_time = System.currentTimeMillis();
    /**
     * Static, so a new runnable resumes the pattern where the last one stopped. After the final
     * entry it goes to 1, past the start entry.
     */
    static int i = 0;
    public FlashStrobeSOSRunnable(FlashTask flashTask) {
        this.flashTask = flashTask;
    }

    @Override
    public void run() {
        do{
            if(System.currentTimeMillis() - current_time > sos[i]){
                //Toggle Flash
                flashTask.callFlash();
                // Reset the time
                current_time = System.currentTimeMillis();
                // Next signal
                i = i + 1 < tam ? i + 1 : 1;
            }
        }while(!Thread.interrupted());
    }
}
