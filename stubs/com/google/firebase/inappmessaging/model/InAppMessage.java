// Stand-in for an in-app message (com.google.firebase.inappmessaging.model.InAppMessage);
// a() = getCampaignMetadata.
package com.google.firebase.inappmessaging.model;

/**
 * Keeps only campaign metadata, unlike the library's message.
 */
public class InAppMessage {
    private final CampaignMetadata campaignMetadata;

    public InAppMessage(CampaignMetadata campaignMetadata) {
        this.campaignMetadata = campaignMetadata;
    }

    public CampaignMetadata getCampaignMetadata() {
        return campaignMetadata;
    }
}
