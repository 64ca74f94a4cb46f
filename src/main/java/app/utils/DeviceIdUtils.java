/*
 * Produces a per-install identifier string and keeps it both in a static field and in the default
 * preferences under KEY_UDID. getUdid serves the cached value first, then the stored one, and only
 * then builds a new one through getFallbackUdid. That method prefers a UUID derived from the
 * Android ID and falls back to a random UUID; generateUdid both caches and saves whatever it
 * builds.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenletra.app.App;

import app.strings.StringUtils;

import java.util.UUID;

public final class DeviceIdUtils {
    public static volatile String udid;

    public DeviceIdUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // This particular ID value is treated the same as having no ID.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * With readFromFile false, a new id is generated and saved on every call, replacing any stored
     * one.
     */
    public static String getUdid(String gamePrefix, boolean readFromFile) {
        if (!readFromFile) {
            return getFallbackUdid(gamePrefix);
        }
        if (udid == null) {
            synchronized (DeviceIdUtils.class) {
                if (udid == null) {
                    String savedUdid = PrefsUtils.getDefault().prefs.getString("KEY_UDID", null);
                    if (savedUdid != null) {
                        udid = savedUdid;
                        return udid;
                    }
                    return getFallbackUdid(gamePrefix);
                }
            }

        }
        return udid;
    }

    /**
     * Example: prefix "g" with a readable Android ID gives "g2" plus 32 hex digits, the same on
     * every call for that ID. With no ID, or if reading it throws, the result is "g9" plus 32
     * random hex digits.
     */
    public static String getFallbackUdid(String gamePrefix) {
        try {
            String androidId = getAndroidId();

            if (!TextUtils.isEmpty(androidId)) {
                return generateUdid(gamePrefix + "2", androidId);
            }
        } catch (Exception e) {
        }
        return generateUdid(gamePrefix + "9", "");
    }

    public static String generateUdid(String gameId, String deviceId) {
        UUID uuid = deviceId.equals("") ? UUID.randomUUID() : UUID.nameUUIDFromBytes(deviceId.getBytes());
        udid = StringUtils.newBuilder(gameId).append(uuid.toString().replace("-", "")).toString();

        PrefsUtils.getDefault().prefs.edit().putString("KEY_UDID", udid).apply();
        return udid;
    }
}
