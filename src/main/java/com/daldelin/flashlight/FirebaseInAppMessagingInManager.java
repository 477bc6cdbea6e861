/*
 * Connects Firebase In-App Messaging to Firebase Analytics. The constructor creates three listener
 * objects once, startRegisters attaches them to the FirebaseInAppMessaging instance, and
 * startUnregisters detaches them. The click and display-error listeners turn each callback into an
 * Analytics event through startEvent. Register and unregister calls must use the same listener
 * objects, so those objects are held in fields rather than made per call. A separate path rebuilds
 * a list of InAppMessageRegister entries, each a name plus a clicked byte, by reading two
 * FileManager stores index by index.
 */
package com.daldelin.flashlight;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FirebaseInAppMessagingInManager {
    FileManager nameFileManager;
    FileManager clickedFileManager;
    private Context context;
    public MyClickListener clickListener;
    public MyDisplayErrorListener errorListener;
    public MyImpressionListener impressionListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    private List<InAppMessageRegister> myInAppMessagings;

    public FirebaseInAppMessagingInManager(Context context){
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        this.clickListener = new MyClickListener();
        this.errorListener = new MyDisplayErrorListener();
        this.impressionListener = new MyImpressionListener();
        this.myInAppMessagings = new ArrayList<>();
    }
    /**
     * Requires nameFileManager and clickedFileManager to be set and myInAppMessagings to be empty,
     * because get(i) expects the register added in this pass to sit at index i. Each index yields
     * a name from STRING_DATA_LENGHT bytes, decoded with the platform default charset, and a
     * clicked flag taken from the first byte of that index's record in the second store.
     */
    private void loadMessagingsStarted(){
        String name;
        byte data[];
        for (int i = 0; i < nameFileManager.NUMBER_OF_ITENS; i++) {
            data = nameFileManager.readFile(i,FileManager.STRING_DATA_LENGHT);
            name = new String(data);
            this.myInAppMessagings.add(new InAppMessageRegister(name,(byte)0));
            data = clickedFileManager.readFile(i,FileManager.DEFAULT_DATA_LENGHT);
            this.myInAppMessagings.get(i).hasClicked = data[0];
        }
    }
    public class InAppMessageRegister{
        public String name;
        public byte hasClicked;
        public  InAppMessageRegister(String name,byte clicked){
            this.name = name;
            this.hasClicked = clicked;
        }
        public  boolean hasName(String nameCheck){
            return name.equals(nameCheck);
        }
    };
    /**
     * Copies every key and value of dataMap into a Bundle as strings and logs it under the given
     * event name; an empty map logs the event with no parameters.
     */
    private void startEvent(Map<String,String> dataMap,String event){
        Bundle params = new Bundle();
        for (String value:dataMap.keySet()) {
            params.putString(value,dataMap.get(value));
        }
        mFirebaseAnalytics.logEvent(event,params);
    }
    public void startRegisters(){
        FirebaseInAppMessaging.getInstance().addClickListener(clickListener);
        FirebaseInAppMessaging.getInstance().addDisplayErrorListener(errorListener);
        FirebaseInAppMessaging.getInstance().addImpressionListener(impressionListener);
    }
    public void startUnregisters(){
        FirebaseInAppMessaging.getInstance().removeClickListener(clickListener);
        FirebaseInAppMessaging.getInstance().removeDisplayErrorListener(errorListener);
        FirebaseInAppMessaging.getInstance().removeImpressionListener(impressionListener);
    }
    public class MyImpressionListener implements FirebaseInAppMessagingImpressionListener {
        @Override
        public void impressionDetected(InAppMessage inAppMessage) {
            String name = inAppMessage.getTitle().getText();
            String action = inAppMessage.getMessageType().toString();
        }
    }
    public class MyDisplayErrorListener implements FirebaseInAppMessagingDisplayErrorListener {
        @Override
        public void displayErrorEncountered(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason errorReason) {
            // Produces an event named "Error_" plus the campaign name, with a single parameter
            // keyed by the campaign id whose value is the error reason's text.
            String event = errorReason.toString();
            CampaignMetadata dataCampaign = inAppMessage.getCampaignMetadata();
            Map<String,String> dataMap = new HashMap<>();
            String action = dataCampaign.getCampaignName();
            dataMap.put(dataCampaign.getCampaignId(),errorReason.toString());
            startEvent(dataMap,"Error_"+action);
        }
    }
    public class MyClickListener implements FirebaseInAppMessagingClickListener {
        @Override
        public void messageClicked(InAppMessage inAppMessage, Action action) {
            // Logs an event named "click_" plus the campaign name, holding one parameter that maps
            // the campaign id to the text of the action's button.
            String url = action.getActionUrl();
            CampaignMetadata dataCampaign = inAppMessage.getCampaignMetadata();
            Map<String,String> data = new HashMap<>();
            String actionName = dataCampaign.getCampaignName();
            data.put(dataCampaign.getCampaignId(),action.getButton().getText().getText());
            startEvent(data,"click_"+actionName);
        }
    }
}
