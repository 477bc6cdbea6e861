/*
 * Stand-in for Firebase In-App Messaging, which no registry here serves. It keeps the listeners
 * that it is given and hands each message that the SDK's part delivers to the ones kept.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDisplayErrorListener> errorListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();

    private FirebaseInAppMessaging() {
    }

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.remove(listener);
    }

    public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void removeImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.remove(listener);
    }

    /** The SDK's part: a user clicked the message's action. */
    public void messageClicked(InAppMessage message, Action action) {
        for (FirebaseInAppMessagingClickListener listener : new ArrayList<>(clickListeners)) {
            listener.messageClicked(message, action);
        }
    }

    /** The SDK's part: the message could not be shown. */
    public void displayErrorEncountered(InAppMessage message,
            FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason reason) {
        for (FirebaseInAppMessagingDisplayErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.displayErrorEncountered(message, reason);
        }
    }

    /** The SDK's part: the message was shown. */
    public void impressionDetected(InAppMessage message) {
        for (FirebaseInAppMessagingImpressionListener listener : new ArrayList<>(impressionListeners)) {
            listener.impressionDetected(message);
        }
    }
}
