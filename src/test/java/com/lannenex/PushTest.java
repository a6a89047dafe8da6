/*
 * Checks push handling. The GCM and Firebase message services post notifications whose tap opens
 * MainActivity at the message's page; GCM does so only while MainActivity.isInForeground is false.
 * Token refresh starts LannenexRegistrationIntentService, which sends the GCM token to SiteStandIn
 * with the WebView's cookie. It records in the default shared preferences whether sending worked.
 * Each registration attempt, success or not, sends one local registrationComplete broadcast, which
 * broadcasts counts.
 */
package com.lannenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    private Context context;
    /**
     * JUnit makes a new PushTest for each test, so the count starts at 0 each time.
     */
    private int broadcasts;

    @Before
    public void listen() {
        context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("registrationComplete"));
    }

    private List<Notification> notifications() {
        // Every notification posted during this test, as kept by Robolectric's NotificationManager
        // shadow.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private SharedPreferences preferences() {
        // Anything still queued on the main looper runs first, so the preferences are read after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * message becomes the notification text and urlToOpen the page its tap opens.
     */
    private static Bundle gcmMessage(String message, String urlToOpen) {
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("urlToOpen", urlToOpen);
        return data;
    }

    @Test
    public void aGcmMessageInTheBackgroundNotifiesAndItsTapOpensItsPage() {
        String url = MainActivity.baseUrl + "forums/7";
        Robolectric.buildService(LannenexGCMListenerService.class).create().get()
                .onMessageReceived("sender", gcmMessage("New reply", url));

        Notification notification = notifications().get(0);
        assertEquals("Lannenex", shadowOf(notification).getContentTitle());
        assertEquals("New reply", shadowOf(notification).getContentText());
        // The last saved intent is the one the tap starts; here it is MainActivity's.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        MainActivity main = start(tap[tap.length - 1]);
        assertEquals(url, page(main, 0));
    }

    @Test
    public void aGcmMessageWhileTheAppIsInFrontNotifiesNot() {
        // Set by hand, as MainActivity.onResume would set it.
        MainActivity.isInForeground = true;
        Robolectric.buildService(LannenexGCMListenerService.class).create().get()
                .onMessageReceived("sender", gcmMessage("New reply", MainActivity.baseUrl));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aFirebaseMessageNotifiesOnlyWithBothMessageAndUrl() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("message", "New reply");
        // Without urlToOpen the Firebase service posts nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(notifications().isEmpty());

        data.put("urlToOpen", MainActivity.baseUrl + "forums/7");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = notifications().get(0);
        assertEquals("New reply", shadowOf(notification).getContentText());
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.baseUrl + "forums/7", tap[tap.length - 1].getStringExtra("urlToOpen"));
    }

    private void refreshGcmToken() {
        // onTokenRefresh only starts the intent service. Its Intent is taken from the
        // application's started services and handled on this thread, so the results are ready to
        // check.
        Robolectric.buildService(LannenexInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(LannenexRegistrationIntentService.class, registration).create().handleIntent();
    }

    @Test
    public void aNewGcmTokenReachesTheSiteForTheSignedInUser() throws Exception {
        signedIn("alice");
        refreshGcmToken();

        // The site stored the token under the user named by the cookie.
        assertEquals(InstanceID.getInstance(context).getToken("", "GCM", null), site.tokens.get("alice"));
        assertTrue(preferences().getBoolean("sentTokenToServer", false));
        assertEquals(1, broadcasts);
    }

    @Test
    public void aGcmTokenThatCannotReachTheSiteIsNotSent() throws Exception {
        signedIn("alice");
        // With the site stopped the request cannot connect.
        site.stop();
        refreshGcmToken();

        // The default of true makes this fail if the key was never written, so the service must
        // have stored false.
        assertFalse(preferences().getBoolean("sentTokenToServer", true));
        assertEquals(1, broadcasts);
    }

    @Test
    public void aGcmTokenThatTheSiteRefusesIsNotSent() throws Exception {
        signedIn("alice");
        CookieManager.getInstance().removeAllCookies(null); // her session on the site is over
        refreshGcmToken();

        assertFalse(preferences().getBoolean("sentTokenToServer", true));
        // Even a refused token ends in one broadcast.
        assertEquals(1, broadcasts);
    }

    @Test
    public void aNewFirebaseTokenIsStored() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        // The Firebase token is stored as notification_token and marked sent.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), preferences().getString("notification_token", null));
        assertTrue(preferences().getBoolean("sentTokenToServer", false));
        assertEquals(1, broadcasts);
    }
}
