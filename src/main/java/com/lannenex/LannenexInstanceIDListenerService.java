package com.lannenex;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LannenexInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes.
        Intent intent = new Intent(this, LannenexRegistrationIntentService.class);
        // The token fetch and server post do network I/O, so they run in the IntentService's
        // worker thread rather than here on the main thread.
        startService(intent);
    }
}
