/*
 * Receives Firebase Cloud Messaging callbacks and turns each message with a notification payload
 * into a system notification that opens WebActivity when tapped. Messages without that payload are
 * only logged, and so are new tokens. Each shown notification takes the next messageId, so
 * notifications stack instead of replacing one another.
 */
package com.zenletra.app.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenletra.app.webview.WebActivity;
import com.win379.app.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Held per service instance, so numbering restarts at 0 whenever the service object is
     * recreated. A new notification can then replace an older one with the same id.
     */
    public int messageId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            Log.d("MyFirebaseMsgService", "Message Notification Title: " + title);
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + body);
            // CLEAR_TOP closes activities above an existing WebActivity in the task. Request code
            // 0 with an equal intent means every notification shares one PendingIntent.
            Intent intent = new Intent(this, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent, PendingIntent.FLAG_IMMUTABLE);
            String channelId = "fcm_default_channel";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26. Creating the channel on every message is allowed,
            // since creating an existing id does not make a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Game Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(messageId, notificationBuilder.build());
            messageId++;
        }
    }
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
    }
}
