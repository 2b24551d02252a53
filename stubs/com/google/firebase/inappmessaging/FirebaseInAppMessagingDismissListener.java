// Stand-in for In-App Messaging's dismiss listener
// (com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener).
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDismissListener {
    void messageDismissed(InAppMessage inAppMessage);
}
