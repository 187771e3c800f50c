/* Stand-in for Firebase Cloud Messaging's RemoteMessage (no Firebase artifact is served): the message's extras and its data map, filled by the receiver. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    public final Bundle bundle;
    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
