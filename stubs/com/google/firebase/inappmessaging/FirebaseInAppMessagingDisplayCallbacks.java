/*
 * Stand-in for Firebase In-App Messaging's display callbacks, which no registry here serves: only
 * the reasons why a message could not be shown.
 */
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {

    enum InAppMessagingErrorReason {
        RENDER_ERROR,
        IMAGE_FETCH_ERROR
    }
}
