/*
 * Stand-in, as no registry here serves Firebase In-App Messaging: its display error listener.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDisplayErrorListener {
    void displayErrorEncountered(InAppMessage inAppMessage,
            FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason errorReason);
}
