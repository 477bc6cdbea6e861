/*
 * Callback that ButtonView.onTouch calls with the button's new pressed state.
 */
package com.daldelin.flashlight;

interface Action {
    void execute(boolean newValueStrobe);
}
