/*
 * Stand-in for Google Play services' InstanceIDListenerService, which no registry here serves: the
 * Service that Play services tells of a new token. Here the host creates the subclass and calls
 * onTokenRefresh itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
