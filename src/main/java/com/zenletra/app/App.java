/*
 * Application that publishes itself in a static field during onCreate, so instance, getInstance
 * and getContext are null until the process has created it. It then opens private preferences
 * named app and initialises DialogX, the utilcode Utils and Firebase with this context.
 */
package com.zenletra.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.FirebaseApp;
import com.kongzue.dialogx.DialogX;

public class App extends Application {

    public static App instance;
    public SharedPreferences preferences;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("app", MODE_PRIVATE);
        DialogX.init(this);
        Utils.init(this);
        FirebaseApp.initializeApp(this);
    }
}
