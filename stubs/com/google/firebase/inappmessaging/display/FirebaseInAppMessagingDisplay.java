// Stand-in for In-App Messaging's display component
// (com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay); with no campaigns served
// there is nothing to draw.
package com.google.firebase.inappmessaging.display;

public class FirebaseInAppMessagingDisplay {
    private static final FirebaseInAppMessagingDisplay instance = new FirebaseInAppMessagingDisplay();

    public static FirebaseInAppMessagingDisplay getInstance() {
        return instance;
    }
}
