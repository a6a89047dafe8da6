package com.lannenex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Shows a notification for each received message only while MainActivity is not in the foreground.
 */
public class LannenexGCMListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i("GCMListenerService", "from: " + from);

        // getString returns null for a missing key, so a message without "message" gives a
        // notification with no text.
        String message = data.getString("message");
        String urlToOpen = data.getString("urlToOpen");

        for (String key : data.keySet()) {
            Log.i("GCMListenerService", "key: " + key);
            Log.i("GCMListenerService", "data: " + data.get(key));
        }

        // Only create the notification if the app is in the background
        if (!MainActivity.isInForeground) {

            // create an intent to start the MainActivity
            Intent resultIntent = new Intent(this, MainActivity.class);

            // add a url to the intent if the notification has one
            resultIntent.putExtra("urlToOpen", urlToOpen);

            // create a taskStackBuilder and make the MainActivity the parent activity of the
            // pending notification intent so that pressing the notification will start the MainActivity
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
            // message's urlToOpen replaces the extra of a notification still showing.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // build the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Lannenex")
                    .setContentText(message)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

            // create an instance of the NotificationManager class
            // notifyID allows you to update the notification later on
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed ID 0 makes each message replace the previous notification; only the latest
            // one is ever shown.
            notificationManager.notify(0, builder.build());
        }

    }
}
