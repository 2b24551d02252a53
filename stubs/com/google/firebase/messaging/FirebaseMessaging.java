// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): no push
// server here; topic subscriptions are kept in memory, where a test can read them. Member names are
// the ones the app calls (k = subscribeToTopic, l = unsubscribeFromTopic).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any name is accepted and done at once; the SDK rejects malformed topic names.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
