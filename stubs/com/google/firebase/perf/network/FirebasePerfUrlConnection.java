// Stand-in for Firebase Performance's URL connection instrumentation
// (com.google.firebase.perf.network.FirebasePerfUrlConnection): nothing is measured, the connection
// is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
