/*
 * Links a ButtonView to the FlashManager singleton: state codes are passed to
 * FlashManager.handleState along with this task, and the torch calls (toggle, start and shutdown)
 * are handed to that manager.
 */
package com.daldelin.flashlight;

class FlashTask{
    private ButtonView buttonView;
    private boolean status = false;
    FlashManager managerFlash;

    public FlashTask(){
        managerFlash = FlashManager.getSingletonObject();
    }

    public void setButtonView(ButtonView buttonView){
        this.buttonView = buttonView;
    }

    public ButtonView getButtonView() {
        return buttonView;
    }

    /**
     * DECODE_STATE_COMPLETED maps to TASK_COMPLETE and any other value to 0.
     * FlashManager.handleState decides what each state means.
     */
    public void handleDecodeState(int state){
        handleState(state != FlashCallerRunnable.DECODE_STATE_COMPLETED ? 0 : FlashManager.TASK_COMPLETE);
    }

    void handleState(int state) {
        managerFlash.handleState(this, state);
    }

    public void callShutdownFlash(){
        managerFlash.shutdownTorch();
    }

    /**
     * Chooses start or shutdown from managerFlash.isActive(), so repeated calls, such as those
     * from the strobe loops, alternate between on and off.
     */
    public void callFlash(){
        if (!managerFlash.isActive()){
            managerFlash.startTorch();

        }
        else{
            managerFlash.shutdownTorch();

        }
    }

    public void callStartFlash(){
        managerFlash.startTorch();
    }

    public boolean getFlashStatus(){
        // Reads the state from the object returned by getFlash(), not from managerFlash.isActive()
        // as callFlash does.
        return managerFlash.getFlash().isActive();
    }

}
