package app.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InstanceCache {
    public static final Map<String, d.d.d.j> instances = new ConcurrentHashMap();
}
