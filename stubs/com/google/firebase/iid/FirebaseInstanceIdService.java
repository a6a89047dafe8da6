/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no registry here serves: the Service
 * that Firebase tells of a new token. Here the host creates the subclass and calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
