/*
 * Logging helpers that join all arguments with single spaces, using each one's string form, under
 * one fixed tag; log writes at debug level.
 */
package app.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtils {
    public static final String TAG = "LogUtils";

    public static void d(Object... contents) {
        Log.d(TAG, TextUtils.join(" ", contents));
    }

    public static void w(Object... contents) {
        Log.w(TAG, TextUtils.join(" ", contents));
    }

    public static void log(Object... contents) {
        d(contents);
    }
}
