/* Stand-in for Firebase Cloud Messaging (push delivery comes from Google Play services, not here): the service base class and the message. See README. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
