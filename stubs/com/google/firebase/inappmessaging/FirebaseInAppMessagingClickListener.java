// Stand-in for In-App Messaging's click listener
// (com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener).
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingClickListener {
    void messageClicked(InAppMessage inAppMessage, Action action);
}
