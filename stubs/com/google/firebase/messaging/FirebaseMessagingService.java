// Stand-in for Firebase Cloud Messaging's receiving service
// (com.google.firebase.messaging.FirebaseMessagingService): a plain service; whoever delivers a push
// calls onMessageReceived with the RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
