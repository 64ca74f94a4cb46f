/*
 * Robolectric test of MyFirebaseMessagingService, fed raw FCM Intents through handleIntent as the
 * Firebase library would deliver them. message builds a notification message, with the gcm.n keys,
 * a title and a fixed body. With a null title it builds a data-only one instead. The test checks
 * what is posted, where tapping it leads, and that a new token is logged.
 */
package com.zenletra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenletra.app.messaging.MyFirebaseMessagingService;
import com.zenletra.app.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    public static Intent message(String id, String title) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000000").putExtra("google.message_id", id);
        // Every call passes its own google.message_id, so each message is distinct.
        return title == null ? intent.putExtra("score", "1")
                : intent.putExtra("gcm.n.e", "1").putExtra("gcm.n.title", title).putExtra("gcm.n.body", "Play now");
    }

    @Test
    public void notificationMessagesArePostedAndOpenTheGame() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.handleIntent(message("m1", "Bonus"));
        service.handleIntent(message("m2", "Bonus"));
        service.handleIntent(message("m3", null));
        ShadowNotificationManager manager = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Three messages in, two notifications posted.
        assertEquals(2, manager.size());
        Notification notification = manager.getAllNotifications().get(0);
        // The notification uses the fcm_default_channel channel and carries the message's title
        // and body.
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification starts WebActivity through its PendingIntent.
        assertEquals(WebActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A NEW_TOKEN Intent reaches the token callback, which logs the token under
        // MyFirebaseMsgService.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(log -> log.msg.equals("Refreshed token: token-1")));
    }
}
