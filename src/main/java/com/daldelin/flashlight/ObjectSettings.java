package com.daldelin.flashlight;

import android.graphics.drawable.Drawable;

/**
 * One option card of the settings' second page: its title, its text and its icon.
 */
public class ObjectSettings {

    public String name;
    public String description;
    public Drawable icon;

    public ObjectSettings(String name, String description, Drawable icon) {
        this.name = name;
        this.description = description;
        this.icon = icon;
    }
}
