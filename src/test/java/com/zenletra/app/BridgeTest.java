/*
 * Robolectric tests of the JavaScript bridge's calls. Asynchronous calls answer the page by
 * evaluating javascript:AndroidInterface callbacks on the WebView, so awaitJavascript polls for
 * them. downloadPic fetches off the main thread and ends with a MessageDialog, so awaitTips polls
 * for that. Each test starts the activity through Launch.start and reaches the bridge through
 * AppTest.bridge.
 */
package com.zenletra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.sun.net.httpserver.HttpServer;
import com.zenletra.app.webview.WebActivity;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Polls up to 300 times, 50 ms apart, about 15 seconds, for the last evaluated script to start
     * with prefix. Each round first idles the main looper so answers posted from worker threads
     * run. A script replaced before a poll sees it is missed, so calls are awaited one at a time.
     */
    public static String awaitJavascript(ShadowWebView webView, String prefix) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = webView.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                return script;
            }
            Thread.sleep(50);
        }
        // The failure names the last script seen, to show what the page did get.
        throw new AssertionError("the page got no " + prefix + ", last: " + webView.getLastEvaluatedJavascript());
    }

    @Test
    public void asynchronousAnswersReachThePage() throws Exception {
        WebActivity activity = Launch.start(null).get();
        WebActivity.JsBridge bridge = AppTest.bridge(activity);
        ShadowWebView webView = Launch.shadowWebView(activity);
        bridge.getFirebaseAppInstanceId();
        // The instance id varies, so only the shape of the callback is checked.
        assertTrue(awaitJavascript(webView, "javascript:AndroidInterface.onGetFirebaseAppInstanceId('").endsWith("')"));
        bridge.getFCMToken();
        // Under Robolectric the FCM token comes back empty.
        assertEquals("javascript:AndroidInterface.onGetFCMToken('')", awaitJavascript(webView, "javascript:AndroidInterface.onGetFCMToken("));
        bridge.getGoogleAdId();
        // The advertising id reaches the page as the text null inside quotes.
        assertEquals("javascript:AndroidInterface.onGetGoogleAdId('null')", awaitJavascript(webView, "javascript:AndroidInterface.onGetGoogleAdId("));
        // getAdid answers directly rather than through a callback, and is null here.
        assertNull(bridge.getAdid());
    }

    @Test
    public void deviceIds() throws Exception {
        // Set before the activity starts, in Robolectric's secure settings.
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        WebActivity.JsBridge bridge = AppTest.bridge(Launch.start(null).get());
        assertEquals("a1b2c3d4e5f60708", bridge.getAndroidId());
        String udid = bridge.getUniqueDeviceId();
        assertFalse(udid.isEmpty());
        // Repeated calls give the same udid.
        assertEquals(udid, bridge.getUniqueDeviceId());
    }

    @Test
    public void analyticsEventsAndJump() throws Exception {
        WebActivity activity = Launch.start(null).get();
        // Worked case: level, score and ratio keep their string, int and double types, while the
        // boolean won is not carried, which is why size is 3.
        Bundle params = activity.jsonToBundle("{\"level\":\"gold\",\"score\":12,\"ratio\":0.5,\"won\":true}");
        assertEquals("gold", params.getString("level"));
        assertEquals(12, params.getInt("score"));
        assertEquals(0.5, params.getDouble("ratio"), 0);
        assertEquals(3, params.size());
        // Malformed and empty JSON both give an empty Bundle rather than an exception.
        assertTrue(activity.jsonToBundle("{bad").isEmpty());
        assertTrue(activity.jsonToBundle("").isEmpty());
        WebActivity.JsBridge bridge = AppTest.bridge(activity);
        // These two calls are checked only to finish without throwing.
        bridge.firebaseLogEvent("level_up", "{\"level\":\"gold\"}");
        bridge.firebaseSetUserProperty("vip", "1");
        // jump hands the URL to another app through an ACTION_VIEW Intent.
        bridge.jump("https://www.game.example/promo");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.game.example/promo"), intent.getData());
    }

    @Test
    public void downloadPicSavesToTheGallery() throws Exception {
        WebActivity activity = Launch.start(null).get();
        WebActivity.JsBridge bridge = AppTest.bridge(activity);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG, first served over HTTP, then sent as a data URI.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 picks a free loopback port; the real one is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch pageGoesOn = new CountDownLatch(1);
        boolean[] answeredLate = new boolean[1];
        // The handler holds its answer until the test thread passes the latch. If downloadPic
        // fetched on the calling thread, countDown would run only after the 5 second wait expired,
        // and answeredLate would be true.
        server.createContext("/pic.png", exchange -> {
            try {
                answeredLate[0] = !pageGoesOn.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The dialog already running, so awaitTips skips it and waits for a newer one.
        BaseDialog before = lastDialog();
        MessageDialog tips;
        try {
            // the fetch runs off the main thread, so the bridge call returns before the picture arrives
            bridge.downloadPic("img", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
            pageGoesOn.countDown();
            tips = awaitTips(before);
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            server.stop(0);
        }
        assertFalse(answeredLate[0]);
        assertEquals("Saved Successfully", tips.getMessage().toString());
        // The second picture is decoded from a data URI with no network; the first tips dialog is
        // passed so the wait needs a new one.
        bridge.downloadPic("base64", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals("Saved Successfully", awaitTips(tips).getMessage().toString());

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Each download inserts exactly one MediaStore row.
        assertEquals(2, inserts.size());
        ContentValues picture = inserts.get(0).getContentValues();
        // The fetched picture's row gets a name ending in _100.JPG and a relative path under DCIM.
        assertTrue(picture.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_100.JPG"));
        assertEquals("DCIM/com.win379.app", picture.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        ContentValues decoded = inserts.get(1).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        // The decoded picture goes into the external images collection with a name starting
        // virtualbase64 and a JPEG MIME type.
        assertTrue(decoded.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("virtualbase64"));
        assertEquals("image/jpeg", decoded.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /**
     * Most recent running DialogX dialog, or null when none is running.
     */
    public static BaseDialog lastDialog() {
        List<BaseDialog> dialogs = BaseDialog.getRunningDialogList();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    // waits for the download's closing dialog, a MessageDialog shown after the one given
    public static MessageDialog awaitTips(BaseDialog previous) throws InterruptedException {
        // Same polling as awaitJavascript: up to 300 rounds of 50 ms, idling the main looper each
        // time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BaseDialog last = lastDialog();
            if (last instanceof MessageDialog && last != previous) {
                return (MessageDialog) last;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog after the download, last: " + lastDialog());
    }

    @Test
    public void cacheHistoryAndInsets() throws Exception {
        WebActivity activity = Launch.start(null).get();
        WebActivity.JsBridge bridge = AppTest.bridge(activity);
        ShadowWebView webView = Launch.shadowWebView(activity);
        // true asks the WebView to clear disk files as well as the memory cache.
        bridge.clearCache(true);
        bridge.clearHistory();
        assertTrue(webView.wasClearCacheCalled());
        assertTrue(webView.didClearCacheIncludeDiskFiles());
        assertTrue(webView.wasClearHistoryCalled());
        // The insets come as a JSON object with top, left, right and bottom; under Robolectric
        // only that each is non-negative is checked.
        JSONObject insets = new JSONObject(bridge.getSafeAreaInsets());
        for (String key : new String[]{"top", "left", "right", "bottom"}) {
            assertTrue(insets.getInt(key) >= 0);
        }
    }
}
