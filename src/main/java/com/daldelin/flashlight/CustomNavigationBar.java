/*
 * RelativeLayout that inflates the navigation menu into itself and shows two page indicators.
 * setState marks one of them as current. The on and off drawables live in static fields that are
 * loaded once, on the first construction. All instances share them afterward.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomNavigationBar extends RelativeLayout {

    /**
     * A null page_on signals that neither drawable is loaded, since init loads them together.
     */
    static Drawable page_on = null, page_off;
    View rootView;

    public CustomNavigationBar(Context context) {
        super(context);
        Log.d("customRelative", "outChildren");
        init(context);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d("customRelative", "outChildren");
        init(context);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("customRelative", "outChildren");
        init(context);
    }

    public void setState(int firstPage) {
        ImageView page1 = (ImageView) rootView.findViewById(R.id.page1);
        ImageView page2 = (ImageView) rootView.findViewById(R.id.page2);
        // Zero marks the first page as current, and any other value marks the second.
        if (firstPage == 0) {
            page1.setImageDrawable(page_on);
            page2.setImageDrawable(page_off);
        } else {
            page1.setImageDrawable(page_off);
            page2.setImageDrawable(page_on);
        }
    }

    private void init(Context context) {
        if (page_on == null) {
            page_on = getResources().getDrawable(R.drawable.page_on);
            page_off = getResources().getDrawable(R.drawable.page_off);
        }
        // With this view as the root, inflate attaches the layout and returns this view, so the
        // lookups in setState search its children.
        rootView = inflate(context, R.layout.navigation_menu, this);
    }
}
