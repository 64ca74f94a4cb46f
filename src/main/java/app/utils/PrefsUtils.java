/*
 * Caches one SharedPreferences wrapper per file name in a static map, so repeated lookups of the
 * same name share one instance. getInstance maps null or blank names to "spUtils", and getDefault
 * calls it with an empty name, so the default file is "spUtils" in private mode.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenletra.app.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({"ApplySharedPref"})
public final class PrefsUtils {
    public static final Map<String, PrefsUtils> instances = new ConcurrentHashMap();
    public SharedPreferences prefs = null;

    public PrefsUtils(String spName, int mode) {
        this.prefs = App.getContext().getSharedPreferences(spName, mode);
    }

    public static PrefsUtils getInstance(String spName, int mode) {
        // null or whitespace-only names fall back to the default file
        boolean isSpace = true;
        if (spName != null) {
            int length = spName.length();
            for (int index = 0; index < length; index++) {
                if (!Character.isWhitespace(spName.charAt(index))) {
                    isSpace = false;
                    break;
                }
            }
        }
        if (isSpace) {
            spName = "spUtils";
        }
        // The lock-free read serves existing entries, and the second read under the lock keeps two
        // threads from creating the same name. The mode only matters on the first call for a name;
        // later calls get the cached instance whatever mode they pass.
        PrefsUtils instance = instances.get(spName);
        if (instance == null) {
            synchronized (PrefsUtils.class) {
                instance = instances.get(spName);
                if (instance == null) {
                    instance = new PrefsUtils(spName, mode);
                    instances.put(spName, instance);
                }
            }


        }
        return instance;
    }

    // Missing keys read as an empty string.
    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public static PrefsUtils getDefault() {
        return getInstance("", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }
}
