/*
 * Stand-in for Firebase's RemoteMessage, which no registry here serves: a message's data, made by
 * the delivering side (the host) from its key/value pairs.
 */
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
