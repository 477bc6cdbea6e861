/*
 * Holds one name, given by the caller or set to "Empty" through defaultValues.
 */
package com.daldelin.flashlight;

public class ObjectLicense {

    public String name;

    public ObjectLicense() {
        defaultValues();
    }

    public ObjectLicense(String s) {
        name = s;
    }

    public void defaultValues() {
        name = "Empty";
    }
}
