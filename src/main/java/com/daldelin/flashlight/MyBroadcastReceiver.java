/*
 * On any broadcast, if the flash button is pressed, the flash is turned off, closed and restarted
 * through the shared FlashManager.
 */
package com.daldelin.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver{

    /**
     * Fetched once, when the class loads, from the singleton accessor MainActivity also uses.
     */
    static FlashManager managerFlash = FlashManager.getSingletonObject();

    @Override
    public void onReceive(Context context, Intent intent) {

        ButtonView flashButton = managerFlash.getFlashButton();
        if(managerFlash != null && flashButton != null) {
            if (flashButton.isPressed()) {
                managerFlash.startFlash(ButtonView.OFF);
                managerFlash.closeFlash();
                managerFlash.restartFlash();
            }
        }

    }
}
