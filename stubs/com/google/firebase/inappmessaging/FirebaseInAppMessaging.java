// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.FirebaseInAppMessaging):
// no campaigns are served here; it keeps the registered listeners, the display component and the
// suppression flag. Member names are the ones the app calls (b = addClickListener,
// c = addDismissListener, h = removeAllListeners, j = setMessagesSuppressed).
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {
    /**
     * Exists without FirebaseApp initialization, where the SDK's getInstance needs an initialized
     * default app.
     */
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    public final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    public final List<FirebaseInAppMessagingDismissListener> dismissListeners = new ArrayList<>();
    public FirebaseInAppMessagingDisplay displayComponent;
    public boolean messagesSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void setMessagesSuppressed(boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void setMessageDisplayComponent(FirebaseInAppMessagingDisplay display) {
        displayComponent = display;
    }

    public void removeAllListeners() {
        clickListeners.clear();
        dismissListeners.clear();
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
        dismissListeners.add(listener);
    }
}
