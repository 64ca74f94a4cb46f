package app.utils;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.activity.ComponentActivity;

public class DefaultChannel {

    public static final DefaultChannel DEFAULT_CHANNEL = new DefaultChannel(ComponentActivity.c_2.a().getPackageName(), ComponentActivity.c_2.a().getPackageName(), 3);

    public NotificationChannel channel = null;

    public DefaultChannel(String id, CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT >= 26) {
            channel = new NotificationChannel(id, name, importance);

        }
    }
}
