package com.lannenex;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * An {@link IntentService} subclass that obtains a GCM registration token
 * on a separate handler thread and sends it to the server.
 */
public class LannenexRegistrationIntentService extends IntentService {

    private static final String SENDER_ID = "<GCM_SENDER_ID>";

    // This is for broadcasting messages if device is registered
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    // This is the preference key that records whether the token reached the server
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public LannenexRegistrationIntentService() {
        super("LannenexRegistrationIntentService");
    }

    /**
     * Fetches the registration token, sends it to the server and records the result.
     *
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The authorized entity and scope identify Lannenex's GCM Client
            String authorizedEntity = SENDER_ID;
            String scope = "GCM";

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is allowed because onHandleIntent runs on the
            // IntentService worker thread.
            String token = instanceID.getToken(authorizedEntity, scope, null);
            Log.i("LannenexRegistration", "GCM Registration Token received");
        /*
        * Send the token to the server
        * Store an identifier in SharedPreferences to know if we have registered
        * */
            sendRegistrationToServer(token);

            // Mark that the token was sent successfully to our server
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            // Any failure from the token fetch or the HTTP post lands here and records false in
            // the preference.
            Log.d("LannenexIntentService", "Failed to complete token refresh", e);

            // If an exception occurred, then the device was not registered:
            // set the shared pref for the token registeredness as false
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        // The broadcast is sent on success and on failure and carries no result; receivers read
        // the preference to learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) throws IOException {

        // With baseUrl "B/" and userName "u" this gives "B/users/u/device_tokens", so baseUrl must
        // end with a slash.
        String registrationUrl = MainActivity.baseUrl + "users" + "/" + MainActivity.userName + "/device_tokens";
        Log.i("RegistrationIntent", "registrationUrl: " + registrationUrl);

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("platform_type", "android"));
        params.add(new BasicNameValuePair("token", token));
        DefaultHttpClient client = getThreadSafeClient();

        // Grab current cookie from the webview
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        String cookie = CookieManager.getInstance().getCookie(MainActivity.baseUrl);

        HttpPost post = new HttpPost(registrationUrl );
        post.setHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        post.addHeader("Cookie", cookie);

        post.addHeader(new BasicHeader("content-type", "application/x-www-form-urlencoded"));

        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
        post.setEntity(formEntity);
        // A network failure or an answer other than 2xx throws IOException, which reaches the catch
        // in onHandleIntent so the flag is not set to true.
        HttpResponse response = client.execute(post);
        Log.i("LannenexRegistration", "status code: " + (response.getStatusLine().getStatusCode()));
        // EntityUtils.toString reads the whole body before the entity is released below.
        Log.i("LannenexRegistration", "responseBody: " + EntityUtils.toString(response.getEntity(), "UTF-8"));

        response.getEntity().consumeContent();
        client.getConnectionManager().shutdown();
        if (response.getStatusLine().getStatusCode() / 100 != 2) {
            throw new IOException("status code: " + response.getStatusLine().getStatusCode());
        }
    }

    private DefaultHttpClient getThreadSafeClient() {

        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        // Swaps in a thread-safe connection manager while keeping the default client's params and
        // scheme registry, so http and https still resolve.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        mgr.shutdown();
        return client;
    }
}
