/*
 * A lazily created, synchronized singleton that holds one SurfaceView reference, so that callers
 * can store a preview surface and read it back later; it does nothing with the view itself.
 */
package com.daldelin.flashlight;

import android.view.SurfaceView;

class FlashSigletonAPIDeprecated {
    private static FlashSigletonAPIDeprecated flashSigletonAPIDeprecated;
    private SurfaceView preview;

    public FlashSigletonAPIDeprecated() {}

    public static synchronized FlashSigletonAPIDeprecated getSingletonObject(){
        if(flashSigletonAPIDeprecated == null)
            flashSigletonAPIDeprecated = new FlashSigletonAPIDeprecated();
        return flashSigletonAPIDeprecated;
    }


    public void setSurface(SurfaceView preview) {
        this.preview = preview;
    }

    public SurfaceView getSurface(){
        return preview;
    }
}
