/*
 * Robolectric tests of WebActivity's behaviour around its WebView: loading progress and the
 * loading layer, the upload file chooser, full-screen custom views, back navigation, lifecycle,
 * and X5WebView's settings and client. Each test starts the activity with Launch.start and drives
 * the WebChromeClient and WebViewClient it installed, read back from the WebView's shadow.
 * systemView, choose and click are shared helpers for those steps.
 */
package com.zenletra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kongzue.dialogx.interfaces.BaseDialog;
import com.win379.app.R;
import com.zenletra.app.webview.WebActivity;
import com.zenletra.app.webview.X5WebView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * X5WebView wraps a platform WebView, which getView returns.
     */
    public static WebView systemView(WebActivity activity) {
        return (WebView) activity.webView.getView();
    }

    @Test
    public void progressToHundredShowsTheGame() throws Exception {
        WebActivity activity = Launch.start(null).get();
        ShadowWebView webView = Launch.shadowWebView(activity);
        // Below 100 the bar shows the value and the loading layer stays up.
        webView.getWebChromeClient().onProgressChanged(systemView(activity), 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // At 100 the bar and loading layer hide, the web container shows, and the WebView gets the
        // home_background colour.
        webView.getWebChromeClient().onProgressChanged(systemView(activity), 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.home_background), webView.getBackgroundColor());
        // Shown again by hand to check that onPageFinished also hides the loading layer.
        activity.loadingLayout.setVisibility(View.VISIBLE);
        webView.getWebViewClient().onPageFinished(systemView(activity), "https://www.game.example");
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void chooserHandsThePagePickedUris() throws Exception {
        WebActivity activity = Launch.start(null).get();
        ShadowActivity shadowActivity = shadowOf(activity);
        List<Uri[]> received = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Uri second = Uri.parse("content://media/external/images/media/8");

        // Round one: a single picked URI arrives as the result's data.
        choose(activity, received, new Intent().setData(picked), Activity.RESULT_OK);
        Intent clips = new Intent();
        clips.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(picked)));
        clips.getClipData().addItem(new ClipData.Item(second));
        // Round two: several picks arrive as ClipData and reach the page in order.
        choose(activity, received, clips, Activity.RESULT_OK);
        // Round three: opening the chooser also prepares cameraImageUri, a content URI for a
        // photo.
        Launch.shadowWebView(activity).getWebChromeClient().onShowFileChooser(systemView(activity), received::add, null);
        Uri photo = activity.cameraImageUri;
        assertEquals("content", photo.getScheme());
        // A few bytes are written to the photo URI, as a camera would, before the OK result with
        // no data comes back.
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        // An OK result with null data hands the page the camera URI.
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Round four: a cancelled chooser hands the page null instead of an array.
        choose(activity, received, null, Activity.RESULT_CANCELED);

        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertArrayEquals(new Uri[]{picked}, received.get(0));
        assertArrayEquals(new Uri[]{picked, second}, received.get(1));
        assertArrayEquals(new Uri[]{photo}, received.get(2));
        assertNull(received.get(3));
    }

    /**
     * One chooser round: open it through the chrome client, take the Intent started for result and
     * feed back the given result. received collects each value the page is handed.
     */
    public static void choose(WebActivity activity, List<Uri[]> received, Intent data, int resultCode) {
        Launch.shadowWebView(activity).getWebChromeClient().onShowFileChooser(systemView(activity), received::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }

    @Test
    public void customViewGoesFullScreenOnce() throws Exception {
        WebActivity activity = Launch.start(null).get();
        WebChromeClient chrome = Launch.shadowWebView(activity).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] hidden = new int[2];
        View video = new View(activity);
        // The first custom view goes into fullscreenContainer, added as the decor's top child, and
        // the screen turns landscape.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertSame(activity.fullscreenContainer, decor.getChildAt(decor.getChildCount() - 1));
        assertSame(video, activity.fullscreenContainer.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A second view while one is shown is refused at once: only its own callback runs, hidden
        // becomes 0 and 1, and the first view stays.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertArrayEquals(new int[]{0, 1}, hidden);
        View container = activity.fullscreenContainer;
        // Hiding removes the container from the decor, returns to portrait and runs the first
        // view's callback, so hidden ends at 1 and 1.
        chrome.onHideCustomView();
        assertEquals(-1, decor.indexOfChild(container));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertArrayEquals(new int[]{1, 1}, hidden);
    }

    @Test
    public void backAsksThePageThenGoesBackOrConfirmsExit() throws Exception {
        WebActivity activity = Launch.start(null).get();
        ShadowWebView webView = Launch.shadowWebView(activity);
        int open = BaseDialog.getRunningDialogList().size();
        // Back first asks the page through AndroidInterface.onBackPressed and acts only on its
        // answer.
        activity.onBackPressed();
        assertEquals("javascript:AndroidInterface.onBackPressed()", webView.getLastEvaluatedJavascript());
        // The answer true means the page handled back itself: no goBack and no dialog.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        webView.setCanGoBack(true);
        activity.onBackPressed();
        // false, with history, makes the WebView go back once without a dialog.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(open, BaseDialog.getRunningDialogList().size());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        // null with no history shows an exit confirmation; Cancel keeps the activity and OK
        // finishes it.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(open + 1, BaseDialog.getRunningDialogList().size());
        click(activity.getWindow().getDecorView(), "Cancel");
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        click(activity.getWindow().getDecorView(), "OK");
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first from the last child, so views drawn on top are visited first; every shown
     * TextView with matching text is clicked, not just the first.
     */
    public static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void pauseResumeAndDestroy() throws Exception {
        ActivityController<? extends WebActivity> controller = Launch.start(null);
        WebActivity activity = controller.get();
        ShadowWebView webView = Launch.shadowWebView(activity);
        View decor = activity.getWindow().getDecorView();
        // Pausing the activity pauses the WebView too.
        controller.pause();
        assertTrue(webView.wasOnPauseCalled());
        decor.setSystemUiVisibility(0);
        // Resume re-applies the full-screen flags that were cleared by hand.
        controller.resume();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        decor.setSystemUiVisibility(0);
        // Clearing the flags and dispatching the change makes the activity's listener hide the
        // navigation again.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        controller.pause().stop().destroy();
        // Destroy clears the activity's webView field.
        assertNull(activity.webView);
    }

    @Test
    public void x5WebViewSettingsAndClient() throws Exception {
        // Built directly with a null second argument, outside the activity's own setup.
        X5WebView x5 = new X5WebView(Launch.start(null).get(), null);
        WebView view = (WebView) x5.getView();
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // The user agent ends with a space and AndroidH5APP.
        assertTrue(settings.getUserAgentString().endsWith(" AndroidH5APP"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Navigation is taken over: true is returned and the same view loads the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.game.example/next"));
        assertEquals("https://www.game.example/next", shadowOf(view).getLastLoadedUrl());
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // On an SSL error the handler is cancelled.
        client.onReceivedSslError(view, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }
}
