/*
 * Handles a refreshed messaging registration token by saving it in the default shared preferences
 * and setting the send flag. It then tells in-app listeners through a local broadcast. Listeners
 * registered with LocalBroadcastManager for REGISTRATION_COMPLETE run after the preferences are
 * written, so they can read NOTIFICATION_TOKEN and SENT_TOKEN_TO_SERVER at once.
 */
package com.lannenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String NOTIFICATION_TOKEN = "notification_token";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyRefreshedToken", "Token refreshed");
        try {
            // A null token skips the store, so any earlier NOTIFICATION_TOKEN value stays in
            // place.
            if (refreshedToken != null) {
                sharedPref.edit().putString(NOTIFICATION_TOKEN, refreshedToken).apply();
            }
            sharedPref.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d("LannenexIntentService", "Failed to complete token refresh", e);
            sharedPref.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
        // The broadcast goes out after both success and failure, so listeners must check
        // SENT_TOKEN_TO_SERVER rather than assume success.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
