/*
 * Stand-in, as no registry here serves Firebase In-App Messaging: its message button.
 */
package com.google.firebase.inappmessaging.model;

public class Button {

    private final Text text;

    public Button(Text text) {
        this.text = text;
    }

    public Text getText() {
        return text;
    }
}
