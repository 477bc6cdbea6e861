/*
 * Stand-in, as no registry here serves Firebase In-App Messaging: its message text.
 */
package com.google.firebase.inappmessaging.model;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
