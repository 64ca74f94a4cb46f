/*
 * Robolectric tests of the launched WebActivity as a user meets it. They cover starting from the
 * launcher or from a link, the page URL and JavaScript bridge set up at start, and the one-time
 * explanation shown when notifications are refused. bridge and refuse are shared with the other
 * test classes.
 */
package com.zenletra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zenletra.app.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartsTheGame() throws Exception {
        WebActivity activity = Launch.start(null).get();
        ShadowWebView webView = Launch.shadowWebView(activity);
        // Without a link, the launcher start loads the game address with agentParam=AAgame
        // appended.
        assertEquals("https://www.game.example?agentParam=AAgame", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("LuckyBoy") instanceof WebActivity.JsBridge);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // The progress bar sits as the web container's second child.
        assertTrue(activity.webContainer.getChildAt(1) instanceof ProgressBar);
        // Starting the activity asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void linkGivesFbclidAndFbp() throws Exception {
        // fbclid and fbp are taken from the query of the link that opened the activity.
        WebActivity.JsBridge bridge = bridge(Launch.start("https://www.game.example/?fbclid=click1&fbp=fb.1.2").get());
        assertEquals("click1", bridge.getFbclid());
        assertEquals("fb.1.2", bridge.getFbp());
        bridge = bridge(Launch.start("https://www.game.example/play").get());
        // A link without fbclid or fbp gives empty strings, not null.
        assertEquals("", bridge.getFbclid());
        assertEquals("", bridge.getFbp());
        assertEquals("1.0.0", bridge.getVersion());
    }

    @Test
    public void firstNotificationRefusalExplainsOnce() throws Exception {
        WebActivity activity = Launch.start(null).get();
        refuse(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The refusal is remembered in the App preferences under hasRefusedPostNotification.
        assertTrue(App.getInstance().preferences.getBoolean("hasRefusedPostNotification", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal finish before the second refusal.
        shadowOf(Looper.getMainLooper()).idle();
        refuse(activity);
        // The second refusal shows no new dialog: the latest is still the first, and only one was
        // ever shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    public static WebActivity.JsBridge bridge(WebActivity activity) {
        return (WebActivity.JsBridge) Launch.shadowWebView(activity).getJavascriptInterface("LuckyBoy");
    }

    /**
     * Answers the activity's last permission request as denied, reusing the request code and
     * permissions it asked with and giving one denied result.
     */
    public static void refuse(WebActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }
}
