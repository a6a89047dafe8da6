/*
 * Stand-in for Firebase's FirebaseMessagingService, which no registry here serves: the Service that
 * Firebase hands each message to. Here the host creates the subclass and calls onMessageReceived.
 */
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
