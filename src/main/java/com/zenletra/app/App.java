package com.zenletra.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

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
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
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
