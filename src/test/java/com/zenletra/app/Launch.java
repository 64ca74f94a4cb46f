/*
 * Test helpers that start WebActivity the way the system would choose it and reach its platform
 * WebView, plus a printing test for manual runs. start builds the Intent and lets the package
 * manager resolve it against the manifest. It then drives the resolved class through its
 * lifecycle, so every test that calls it follows the manifest's launcher and link entries.
 */
package com.zenletra.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenletra.app.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what the screen holds:
 * mvn -q test -Dtest=Launch [-Durl=https://www.game.example/?fbclid=...&fbp=...] (a link's Intent instead).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static ActivityController<? extends WebActivity> start(String url) throws ClassNotFoundException {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // A null url means a launcher start; otherwise a browsable VIEW Intent like one from a
        // tapped link.
        Intent intent = url == null
                ? packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must declare an activity matching the Intent, or there is no activityInfo
        // to read.
        ActivityInfo activity = packageManager.resolveActivity(intent, 0).activityInfo;
        intent.setClassName(activity.packageName, activity.name);
        // asSubclass throws ClassCastException when the resolved activity is not a WebActivity.
        Class<? extends WebActivity> type = Class.forName(activity.name).asSubclass(WebActivity.class);
        // setup runs create, start, post-create and resume, then makes the window visible.
        ActivityController<? extends WebActivity> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling runs work the activity posted during startup before tests inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static ShadowWebView shadowWebView(WebActivity activity) {
        // webView wraps the platform WebView, which getView returns; the cast reaches
        // Robolectric's shadow of it.
        return shadowOf((android.webkit.WebView) activity.webView.getView());
    }

    @Test
    public void start() throws Exception {
        // Without -Durl the property is null, so the launcher path is taken.
        WebActivity activity = start(System.getProperty("url")).get();
        ShadowWebView webView = shadowWebView(activity);
        WebActivity.JsBridge bridge = (WebActivity.JsBridge) webView.getJavascriptInterface("LuckyBoy");
        System.out.println("loaded URL: " + webView.getLastLoadedUrl());
        System.out.println("loading layer shown: " + (activity.loadingLayout.getVisibility() == View.VISIBLE));
        System.out.println("bridge: " + (bridge == null ? "none" : "LuckyBoy, fbclid='" + bridge.getFbclid() + "', fbp='" + bridge.getFbp() + "'"));
    }
}
