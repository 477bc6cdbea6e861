/*
 * Stand-in, as no registry here serves Firebase In-App Messaging: its message types.
 */
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    BANNER,
    MODAL
}
