/*
 * Wraps an Android notification channel object, building it only on API 26 and later; on older
 * versions the channel field stays null. Nothing here registers the channel with
 * NotificationManager.
 */
package app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.zenletra.app.App;

public class DefaultChannel {

    /**
     * Built when the class loads, so App.getContext() must already return a context then; the
     * package name serves as both id and name.
     */
    public static final DefaultChannel DEFAULT_CHANNEL = new DefaultChannel(App.getContext().getPackageName(), App.getContext().getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);

    public NotificationChannel channel = null;

    public DefaultChannel(String id, CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(id, name, importance);

        }
    }
}
