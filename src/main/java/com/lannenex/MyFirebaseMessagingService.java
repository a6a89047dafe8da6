/*
 * Turns incoming data messages into a notification that opens MainActivity with a URL when tapped.
 * onMessageReceived filters the payload, and setNotification builds a back stack from
 * MainActivity's declared parents, so Back from the opened screen follows the app hierarchy.
 */
package com.lannenex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData().size() > 0) {
            String message = remoteMessage.getData().get("message");
            String urlToOpen = remoteMessage.getData().get("urlToOpen");
            // Both keys are required. A message that lacks either one, or carries no data at all,
            // shows nothing.
            if(message != null && urlToOpen != null) {
                setNotification(urlToOpen, message);
            }
        }
    }

    private void setNotification(String urlToOpen, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("urlToOpen", urlToOpen);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0, so the newest urlToOpen wins.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Lannenex")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }
}
