/*
 * Shows one web page full screen in an embedded web view and links it to native features.
 * initWebView asks for notification permission, loads the fixed start URL, adds a thin progress
 * bar and installs PageClient and ChromeClient; these hide the loading overlay when the page
 * completes, send file uploads through openImageChooser and onActivityResult, and pass full-screen
 * video to showCustomView and hideCustomView. JsBridge, registered in initListeners, lets page
 * script read device and analytics ids, log events, open links, clear the cache and save images,
 * answering async requests by calling AndroidInterface functions in the page. findViews must run
 * before initWebView and initListeners, because both use the views it looks up.
 */
package com.zenletra.app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import app.utils.LogUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.zenletra.app.App;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.win379.app.R;

import app.common.ui.base.BaseActivity;
import app.common.ui.base.ImageSaver;
import app.common.ui.base.UrlHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WebActivity extends BaseActivity {

    public static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Set to null in onDestroy, which is why onBackPressed, onPause and onResume check it first.
     */
    public X5WebView webView;
    public GifImageView loadingImage;
    public RelativeLayout loadingLayout;
    public ProgressBar progressBar;
    public View customView;
    /**
     * Set freshly by openImageChooser before each chooser launch. onActivityResult falls back to
     * it when a camera app wrote into EXTRA_OUTPUT and returned no data URI.
     */
    public Uri cameraImageUri;
    public File cameraImageFile;
    /**
     * Single-file callback from openFileChooser. onActivityResult answers it once and then clears
     * it.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Multi-file callback from onShowFileChooser. onActivityResult checks it before
     * filePathCallback, so it wins if both are set.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public RelativeLayout webContainer;
    public FullscreenContainer fullscreenContainer;
    /**
     * One shared params object, used both to add the video view to the container and to add the
     * container to the decor view.
     */
    public static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. A denial shows an explanation dialog only the first
     * time, tracked by the hasRefusedPostNotification preference; later denials end silently.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    // 權限已授予
                } else {
                    SharedPreferences sharedPreferences = App.getInstance().preferences;
                    boolean hasRefusedPostNotification = sharedPreferences.getBoolean("hasRefusedPostNotification", false);
                    if (!isGranted && !hasRefusedPostNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The flag is written before the dialog is shown, so if the user presses
                        // grant and refuses again, the callback finds the flag set and does not
                        // show the dialog a second time.
                        App.getInstance().preferences.edit().putBoolean("hasRefusedPostNotification", true).apply();
                        new AlertDialog.Builder(this)
                                .setTitle("Statement of Notification Permission")
                                .setMessage("Receive game strategies and information，challenge to become a game winner!")
                                .setCancelable(true)
                                .setPositiveButton("grant", (dialog, which) -> {
                                    // Launching again from inside the dialog sends the new answer
                                    // back into this same callback.
                                    this.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null);
                                    dialog.dismiss();
                                })
                                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                                .create()
                                .show();
                    }
                }
            }
    );

    /**
     * Needs webView, loadingImage, loadingLayout and webContainer to be found already, since it
     * uses each of them without null checks.
     */
    @Override
    public void initWebView() {
        //推送權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Notification permission is a runtime permission only from Android 13 (TIRAMISU), so
            // older releases skip the request entirely.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null);
            }
        }
        String urlStr = "https://www.game.example?agentParam=AAgame";
        LogUtils.d("urlStr=" + urlStr);
        loadingImage.setImageResource(R.mipmap.icn_dialog);
        // The loading overlay stays visible until onProgressChanged reaches 100 or onPageFinished
        // fires.
        loadingLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(urlStr);
        // The bar is built in code with AbsoluteLayout params at x=0, y=0, full width and a height
        // of R.dimen.x2. Its max of 100 matches the 0–100 values from onProgressChanged.
        progressBar = new ProgressBar(WebActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams progressBarParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.x2), 0, 0);
        progressBar.setLayoutParams(progressBarParams);
        Drawable drawableProgress = this.getResources().getDrawable(R.drawable.bg_progress_service);
        progressBar.setProgressDrawable(drawableProgress);
        progressBar.setMax(100);
        webContainer.addView(progressBar);
        // The two clients drive the progress bar, the overlay, file choosing and full-screen
        // video. Without them none of these hooks run.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Web chrome callbacks that tie page progress, upload requests and full-screen video to the
     * activity's views and fields.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 100 the web view background switches to home_background and the bar is
                // hidden. Any lower value, such as 10 when a new load starts, makes the background
                // transparent and shows the bar again if it was gone.
                if (newProgress == 100) {
                    if (webView != null) {
                        webView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.home_background));
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (webView != null) {
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The overlay is also hidden in onPageFinished. Whichever of the two events comes
            // first reveals the web container, and the second one changes nothing.
            if (newProgress == 100) {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Returning true tells the web view the app will answer filePathCallback itself. The
         * answer comes later, from onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            filePathsCallback = filePathCallback;
            openImageChooser();
            return true;
        }

        /**
         * Older single-file upload hook. It goes through the same chooser and is answered through
         * filePathCallback.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            filePathCallback = valueCallback;
            openImageChooser();
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Landscape is forced while full-screen video is shown, and onHideCustomView switches
            // back to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hideCustomView();
        }
    }

    /**
     * Page load callbacks that only log, apart from onPageFinished, which reveals the content.
     */
    public class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            LogUtils.d("webView-onPageStarted-" + url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            LogUtils.w("webView-onReceivedError2-" + webResourceError.getDescription());
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtils.w("webView-onReceivedError1-" + failingUrl);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            LogUtils.d("webView-onPageFinished-" + url + " p:" + webView.getProgress());
            // Success is not checked here, so any finished load, including one that reported an
            // error above, removes the overlay.
            loadingLayout.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
        }
    }

    public void openImageChooser() {
        File imageStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            // The mkdirs result is ignored. If the folder cannot be made, the camera has nowhere
            // to write, and onActivityResult then finds no file.
            imageStorageDir.mkdirs();
        }
        String photoFilePath = imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
        cameraImageFile = new File(photoFilePath);
        // The authority must match a FileProvider declared as "<package>.fileprovider" in the
        // manifest. getUriForFile throws IllegalArgumentException if the path is outside the
        // provider's configured paths.
        cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraImageFile);

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One intent per camera activity, each pinned to its component, so every camera app shows
        // as its own chooser entry. With no camera app the list is empty and only the gallery
        // remains.
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * Turns the chooser result into an answer for whichever upload callback is waiting. Each
     * callback is answered exactly once and then set to null, so a later result never reaches a
     * stale callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == filePathCallback && filePathsCallback == null) {
            } else {
                // Null on cancel or when no data came back. It is used only by the single-file
                // branch below.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (filePathsCallback != null) {
                    if (requestCode != FILE_CHOOSER_RESULT_CODE || filePathsCallback == null) {
                        return;
                    }
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();
                            // Clip data holds multiple picks, and every item becomes an entry. A
                            // non-null data string then replaces that array with one URI, so a
                            // single gallery pick gives a one-element array.
                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    results[i] = item.getUri();
                                }
                            }
                            if (dataString != null)
                                results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // The URIs are delivered when any were found, and null is delivered on cancel.
                    // The remaining case, RESULT_OK with no URIs, means a camera wrote into
                    // cameraImageFile.
                    if (results != null || resultCode != RESULT_OK) {
                        filePathsCallback.onReceiveValue(results);
                    } else {
                        // available() on a fresh FileInputStream is used as a size check. A
                        // missing or empty file leaves it 0, and null is delivered, which the web
                        // view takes as no selection.
                        long fileSize = 0;
                        File file = cameraImageFile;
                        if (file.exists()) {
                            try (FileInputStream fis = new FileInputStream(file)) {
                                fileSize = fis.available();
                                // 获取到的是字节流
                            } catch (IOException e) {
                                LogUtils.d("Failed to send the picture, please check whether the storage permission is enabled!");
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.d("Failed to open the camera. Please check whether the camera permission is enabled.");
                        }
                        if (fileSize != 0) {
                            filePathsCallback.onReceiveValue(new Uri[]{cameraImageUri});
                        } else {
                            filePathsCallback.onReceiveValue(results);
                        }
                    }
                    filePathsCallback = null;
                    return;
                } else if (filePathCallback != null) {
                    // Back to web view (single image)
                    if (result == null) {
                        // Single-file form: RESULT_OK with no data URI is taken to be a camera
                        // capture and answered with cameraImageUri. A cancel is answered with
                        // null.
                        filePathCallback.onReceiveValue(resultCode == RESULT_OK ? cameraImageUri : null);
                        filePathCallback = null;
                        return;
                    } else {
                        filePathCallback.onReceiveValue(result);
                        filePathCallback = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Looks up the views that initWebView, initListeners and the clients use later. The ids must
     * exist in R.layout.activity_web.
     */
    @Override
    public void findViews() {
        webView = findViewById(R.id.webView);
        loadingImage = findViewById(R.id.iv_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        webContainer = findViewById(R.id.ll_webView);
    }

    @Override
    public void initListeners() {
        // Page script reaches JsBridge under the global name LuckyBoy.
        webView.addJavascriptInterface(new JsBridge(this), "LuckyBoy");
        // Whenever the navigation bar becomes visible again (the HIDE_NAVIGATION bit clears),
        // enterFullScreen is called to restore the full-screen state.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(flags -> {
            if ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                enterFullScreen();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Black-out layer that holds full-screen video above the normal content. It takes the
     * home_background colour so nothing shows behind the video.
     */
    public static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(R.color.home_background));
        }

        /**
         * Returning true consumes every touch not handled by the video view, so touches never pass
         * through to the web view underneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // 禁用触摸事件
            return true;
        }
    }

    /**
     * Divides by screen density and rounds to the nearest dp. For example, 84 px at density 2.75
     * is 30.55, which becomes 31.
     */
    public final int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return Math.round(px / density);
    }

    /**
     * Allows only one custom view at a time. A second request is refused at once by telling its
     * callback it was hidden, and the first stays on screen.
     */
    public void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // If a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, matchParams);
        // The cast assumes the decor view is a FrameLayout. The container is added on top of all
        // content at full size.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.addView(fullscreenContainer, matchParams);
        customView = view;
        customViewCallback = callback;
    }

    /**
     * Undoes showCustomView: removes the container, clears both fields, then tells the web view
     * the view is gone. Doing nothing when customView is null makes a repeated hide harmless.
     */
    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a flat JSON object into a Bundle for analytics. Only top-level String, Integer and
     * Double values are kept; others such as booleans, longs, nested objects or null are skipped
     * with a warning. For example, {"level":3,"name":"a","ok":true} gives int level=3 and string
     * name="a", and drops ok. Empty input or a parse failure gives an empty Bundle, and any keys
     * read before the failure are discarded.
     */
    public final Bundle jsonToBundle(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return new Bundle();
        }
        Bundle bundle;
        try {
            bundle = new Bundle();
            JSONObject json = new JSONObject(jsonStr);
            Iterator iter = json.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else {
                    Log.w(TAG, "Value for key " + key + " not one of [String, Integer, Double]");
                }
            }
        } catch (JSONException e) {
            bundle = new Bundle();
            Log.w(TAG, "Failed to parse JSON, returning empty Bundle.", e);
        }
        return bundle;
    }

    /**
     * Builds {"top","left","right","bottom"} with each pixel value converted through pxToDp, for
     * page layout code that works in CSS pixels.
     */
    public final String insetsToJson(int top, int left, int right, int bottom) {
        JSONObject insetsJSON = new JSONObject();
        try {
            insetsJSON.put("top", pxToDp(top));
            insetsJSON.put("left", pxToDp(left));
            insetsJSON.put("right", pxToDp(right));
            insetsJSON.put("bottom", pxToDp(bottom));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insetsJSON.toString();
    }

    /**
     * Gives the back key to the page first. Only a result of "false" or "null" continues natively:
     * first to web history, then to the exit dialog. Any other result, such as "true", means the
     * page handled the key, and nothing more happens.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:AndroidInterface.onBackPressed()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if ("false".equals(value) || "null".equals(value)) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        confirmExit();
                    }
                }
            }
        });
    }

    /**
     * Asks before closing. OK finishes the activity, and Cancel only closes the dialog.
     */
    public final void confirmExit() {
        MessageDialog dialog = new MessageDialog("Message Confirmation", "Exit APP ?", "OK", "Cancel");
        dialog.show(this);
        dialog.setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                finish();
                return false;
            }
        }).setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and both clients are detached before the reference is dropped, so
        // progress and page callbacks no longer reach this activity's views.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // pauseTimers pauses timers for every web view in the process, not just this one.
            // onResume resumes them in the reverse order.
            webView.pauseTimers();
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();
        // Full screen is applied again on every resume, since returning from another activity such
        // as the chooser can bring back the system bars.
        enterFullScreen();
    }

    /**
     * JS 交互桥梁
     */
    public class JsBridge {

        /**
         * Runs on a worker thread started by downloadPic. "img" downloads the URL, decodes it and
         * saves a JPEG into DCIM/<package name>. "base64" decodes a PNG data URL and passes it to
         * ImageSaver. Any other mediaType saves nothing. Every path ends by showing a success or
         * failure dialog on the UI thread.
         */
        public class DownloadTask implements Runnable {
            public final String mediaType;
            public final String url;

            public DownloadTask(String mediaType, String url) {
                this.mediaType = mediaType;
                this.url = url;
            }

            @Override
            public void run() {
                boolean saved = false;
                if (mediaType.equals("img")) {
                    WaitDialog.show("Loading...");
                    LogUtils.d("download url=" + url);
                    Bitmap viewBitmap = null;
                    InputStream inputStream = null;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        inputStream = connection.getInputStream();
                        // decodeStream returns null for data that is not an image, and a failed
                        // connection also leaves viewBitmap null.
                        viewBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The format is fixed to JPEG, so the suffix is always "JPG" and the name
                    // looks like <millis>_100.JPG. The album name starts empty and always becomes
                    // the package name.
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    String albumName = "";
                    if (TextUtils.isEmpty(albumName)) {
                        albumName = App.getContext().getPackageName();
                    }
                    String suffix = Bitmap.CompressFormat.JPEG.equals(format) ? "JPG" : format.name();
                    String fileName = System.currentTimeMillis() + "_100." + suffix;
                    // Before Android 10 the file is written straight into public DCIM, which needs
                    // WRITE_EXTERNAL_STORAGE both declared and granted. From Android 10 on, the
                    // MediaStore branch below is used instead, with no permission check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Check that the storage permission is declared in the manifest and granted
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        List<String> requestedPermissions = new ArrayList<>();
                        List<String> missingPermissions = new ArrayList<>();
                        String packageName = App.getContext().getPackageName();
                        PackageManager packageManager = App.getContext().getPackageManager();
                        List<String> manifestPermissions;
                        try {
                            String[] declared = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                            manifestPermissions = declared == null ? Collections.<String>emptyList()
                                    : Arrays.asList(declared);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            manifestPermissions = Collections.emptyList();
                        }
                        // PermissionConstants.getPermissions expands the permission to its group.
                        // Every group member declared in the manifest is collected, and a
                        // permission with no declared member counts as missing, which blocks
                        // saving.
                        for (String permission : permissions) {
                            boolean inManifest = false;
                            for (String groupPermission : PermissionConstants.getPermissions(permission)) {
                                if (manifestPermissions.contains(groupPermission)) {
                                    requestedPermissions.add(groupPermission);
                                    inManifest = true;
                                }
                            }
                            if (!inManifest) {
                                missingPermissions.add(permission);
                                Log.e("PermissionUtils", "U should add the permission of " + permission + " in manifest.");
                            }
                        }
                        boolean granted = false;
                        // Granted only when nothing is missing and every collected permission is
                        // granted at runtime. Below Android 6 (M), being declared is enough.
                        if (missingPermissions.isEmpty()) {
                            granted = true;
                            for (String permission : requestedPermissions) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        && ContextCompat.checkSelfPermission(App.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    break;
                                }
                            }
                        }
                        if (!granted) {
                            Log.e("ImageUtils", "save to album need storage permission");
                        } else {
                            File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                    albumName + "/" + fileName);
                            if (viewBitmap == null || viewBitmap.getWidth() == 0 || viewBitmap.getHeight() == 0) {
                                Log.e("ImageUtils", "bitmap is empty.");
                            } else if (viewBitmap.isRecycled()) {
                                Log.e("ImageUtils", "bitmap is recycled.");
                            } else if (!FileUtils.createFileByDeleteOldFile(destFile)) {
                                Log.e("ImageUtils", "create or delete file <" + destFile + "> failed.");
                            } else {
                                OutputStream outputStream = null;
                                try {
                                    outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                                    // saved takes the compress result, so a failed encode still
                                    // reports failure even though no exception was thrown.
                                    saved = viewBitmap.compress(format, 100, outputStream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (saved) {
                                // The media scanner is told about the new file so that it appears
                                // in gallery apps.
                                FileUtils.notifySystemToScan(destFile);
                            }
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        Uri contentUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + albumName);
                        // The row is inserted with IS_PENDING=1, which hides the half-written
                        // image from other apps. The flag is cleared only after the bytes have
                        // been written.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                        Uri imageUri = App.getContext().getContentResolver().insert(contentUri, values);
                        if (imageUri != null) {
                            OutputStream outputStream = null;
                            try {
                                outputStream = App.getContext().getContentResolver().openOutputStream(imageUri);
                                // Any exception during writing deletes the inserted row, so no
                                // empty entry is left behind. saved becomes true whenever this
                                // block finishes without throwing.
                                viewBitmap.compress(format, 100, outputStream);
                                values.clear();
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                App.getContext().getContentResolver().update(imageUri, values, null, null);
                                UriUtils.uri2File(imageUri);
                                saved = true;
                            } catch (Exception e) {
                                App.getContext().getContentResolver().delete(imageUri, null, null);
                                e.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    WaitDialog.dismiss();
                } else if (mediaType.equals("base64")) {
                    LogUtils.d("save base64=" + url);
                    String imgName = "virtualbase64" + UUID.randomUUID().toString() + ".jpg";
                    try {
                        // Only the exact prefix data:image/png;base64, is removed. Any other
                        // prefix stays in the string, makes Base64.decode throw, and is reported
                        // as a failure.
                        byte[] bytes = Base64.decode(url.replaceAll("data:image/png;base64,", ""), Base64.DEFAULT);
                        ImageSaver.save(WebActivity.this, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), imgName, "jpg",
                                Bitmap.CompressFormat.JPEG);
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d("save image error" + e);
                    }
                }
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MessageDialog("TIPS", done ? "Saved Successfully" : "Save Failed", "OK").show(WebActivity.this);
                    }
                });
            }
        }

        /**
         * One analytics instance per bridge. It is used by getFirebaseAppInstanceId,
         * firebaseLogEvent and firebaseSetUserProperty.
         */
        public final FirebaseAnalytics analytics;

        public JsBridge(Context context) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        @JavascriptInterface
        public void getFirebaseAppInstanceId() {
            Task<String> task = analytics.getAppInstanceId();
            task.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String appInstanceId = "";
                    if (task.isSuccessful()) {
                        appInstanceId = task.getResult();
                    }
                    Log.d(TAG, "FirebaseAnalytics AppInstanceId: " + appInstanceId);
                    webView.evaluateJavascript("javascript:AndroidInterface.onGetFirebaseAppInstanceId('" + appInstanceId + "')", null);
                }
            });
        }

        @JavascriptInterface
        public void getFCMToken() {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        webView.evaluateJavascript("javascript:AndroidInterface.onGetFCMToken('')", null);
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d(TAG, "FCM Registration token: " + token);
                    webView.evaluateJavascript("javascript:AndroidInterface.onGetFCMToken('" + token + "')", null);
                }
            });
        }

        @JavascriptInterface
        public String getAdid() {
            return Adjust.getAdid();
        }

        @JavascriptInterface
        public void getGoogleAdId() {
            Adjust.getGoogleAdId(WebActivity.this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    Log.d(TAG, "Google Ad Id read: " + googleAdId);
                    webView.evaluateJavascript("javascript:AndroidInterface.onGetGoogleAdId('" + googleAdId + "')", null);
                }
            });
        }

        @JavascriptInterface
        public String getFbclid() {
            String url = UrlHolder.getUrl();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            Uri uri = Uri.parse(url);
            String fbclid = uri.getQueryParameter("fbclid");
            if (TextUtils.isEmpty(fbclid)) {
                return "";
            } else {
                Log.d(TAG, "fbclid read: " + fbclid);
                return fbclid;
            }
        }

        @JavascriptInterface
        public String getFbp() {
            String url = UrlHolder.getUrl();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            Uri uri = Uri.parse(url);
            String fbp = uri.getQueryParameter("fbp");
            if (TextUtils.isEmpty(fbp)) {
                return "";
            } else {
                Log.d(TAG, "fbp read: " + fbp);
                return fbp;
            }
        }

        @JavascriptInterface
        public String getAndroidId() {
            return DeviceUtils.getAndroidID();
        }

        @JavascriptInterface
        public String getUniqueDeviceId() {
            return DeviceUtils.getUniqueDeviceId("", true);
        }

        @JavascriptInterface
        public String getVersion() {
            return App.getVersionName();
        }

        @JavascriptInterface
        public void firebaseLogEvent(String event, String eventDataJson) {
            LogUtils.d("logEvent:" + event);
            analytics.logEvent(event, jsonToBundle(eventDataJson));
        }

        @JavascriptInterface
        public void firebaseSetUserProperty(String key, String value) {
            LogUtils.d("setUserProperty:" + key);
            analytics.setUserProperty(key, value);
        }

        @JavascriptInterface
        public void jump(String urlLink) {
            LogUtils.d("jump call" + urlLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
            startActivity(intent);
        }

        @JavascriptInterface
        public void downloadPic(String op, String url) {
            LogUtils.d("download Pic=" + op + "-" + url);
            new Thread(new DownloadTask(op, url)).start();
        }

        @JavascriptInterface
        public void clearCache(boolean includeDiskFiles) {
            LogUtils.d("clearCache call, includeDiskFiles=" + includeDiskFiles);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(includeDiskFiles);
                }
            });
        }

        @JavascriptInterface
        public void clearHistory() {
            LogUtils.d("clearHistory call");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.clearHistory();
                }
            });
        }

        @JavascriptInterface
        public String getSafeAreaInsets() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return insetsToJson(0, 0, 0, 0);
            }
            Window window = getWindow();
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return insetsToJson(0, 0, 0, 0);
            }
            int left = windowInsets.getStableInsetLeft();
            int top = windowInsets.getStableInsetTop();
            int bottom = windowInsets.getStableInsetBottom();
            int right = windowInsets.getStableInsetRight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    top = Math.max(cutout.getSafeInsetTop(), top);
                    left = Math.max(cutout.getSafeInsetLeft(), left);
                    right = Math.max(cutout.getSafeInsetRight(), right);
                    bottom = Math.max(cutout.getSafeInsetBottom(), bottom);
                }
            }
            return insetsToJson(top, left, right, bottom);
        }
    }
}
