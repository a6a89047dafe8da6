/*
 * Stand-in for Google Play services' GcmListenerService, which no registry here serves: the
 * Service that Play services hands each GCM message to. Here the host (a test or the start
 * command) creates the subclass and calls onMessageReceived itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
