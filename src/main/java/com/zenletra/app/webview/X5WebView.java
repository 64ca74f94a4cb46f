/*
 * A Tencent X5 WebView that configures itself in its constructor. It turns on JavaScript, DOM
 * storage and the app cache, turns off file-URL cross access, allows gesture zoom without
 * on-screen controls, and appends " AndroidH5APP" to the user agent so pages can tell they run
 * inside this app. Its client cancels any page with a certificate error and loads every followed
 * link in this same view.
 */
package com.zenletra.app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.utils.LogUtils;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setWebViewClient(new X5WebViewClient());

        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        // File access itself stays on, but pages loaded from file URLs cannot reach other files or
        // other origins.
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // Long.MAX_VALUE leaves the app cache with no size cap from this call.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setGeolocationEnabled(true);
        final String customUserAgentSuffix = " AndroidH5APP";
        String ua = webSetting.getUserAgentString();
        webSetting.setUserAgentString(ua + customUserAgentSuffix);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        LogUtils.log("useragent=" + webSetting.getUserAgentString());

        this.setHorizontalScrollBarEnabled(false);// 水平不显示小手掌
        this.setVerticalScrollbarOverlay(true);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// https页面不加载http资源
		webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// The X5 extension is not always present, so its scroll bars are hidden only when it
		// exists.
		if(this.getX5WebViewExtension()!=null){
			this.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
			this.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
		}
        this.getView().setClickable(true);
        
    }

    public class X5WebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView webView,
                SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();// 证书校验失败时取消加载
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("url=" + url);
            X5WebView.this.loadUrl(url);
            return true;
        }

    }

}
