/*
 * Stand-in, as no registry here serves Firebase In-App Messaging: a message, with its title, type and campaign.
 */
package com.google.firebase.inappmessaging.model;

public class InAppMessage {

    private final Text title;
    private final MessageType messageType;
    private final CampaignMetadata campaignMetadata;

    public InAppMessage(Text title, MessageType messageType, CampaignMetadata campaignMetadata) {
        this.title = title;
        this.messageType = messageType;
        this.campaignMetadata = campaignMetadata;
    }

    public Text getTitle() {
        return title;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public CampaignMetadata getCampaignMetadata() {
        return campaignMetadata;
    }
}
