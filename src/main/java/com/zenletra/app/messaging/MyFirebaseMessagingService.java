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

import c.f.e.n;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenletra.app.webview.WebActivity;
import com.win379.app.R;

import d.d.c.z.n0;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public int messageId = 0;

    @Override
    public void a(n0 remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.l.getString("from"));

        if (remoteMessage.b() != null) {
            String title = remoteMessage.b().a;
            String body = remoteMessage.b().b;
            Log.d("MyFirebaseMsgService", "Message Notification Title: " + title);
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + body);
            Intent intent = new Intent(this, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent, PendingIntent.FLAG_IMMUTABLE);
            String channelId = "fcm_default_channel";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            n notificationBuilder = new n(this, channelId);
            notificationBuilder.R.icon = R.drawable.notification_icon;
            notificationBuilder.b(title);
            notificationBuilder.a((CharSequence) body);
            notificationBuilder.a(true);
            notificationBuilder.a(defaultSoundUri);
            notificationBuilder.g = pendingIntent;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(channelId, "Game Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(messageId, notificationBuilder.a());
            messageId++;
        }
    }
    @Override
    public void a(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
    }
}
