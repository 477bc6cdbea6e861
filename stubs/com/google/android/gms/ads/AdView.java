/*
 * Stand-in for the ads SDK's banner view, which no registry here serves: a plain view that layouts
 * can hold. No ad is fetched or shown; loadAd only logs that a banner was asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "banner requested");
    }
}
