/*
 * Concurrent map from string keys to Gson instances, shared process-wide; nothing here fills it.
 */
package app.utils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InstanceCache {
    public static final Map<String, Gson> instances = new ConcurrentHashMap();
}
