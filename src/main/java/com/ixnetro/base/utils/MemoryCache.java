/*
 * One process-wide map behind a lazily created holder singleton; a ConcurrentHashMap lets any
 * thread read and write it.
 */
package com.ixnetro.base.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Values kept for the life of the process only.
 */
public class MemoryCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        static MemoryCache instance = new MemoryCache();
    }

    public static MemoryCache getInstance() {
        return InstanceHolder.instance;
    }

    public void put(String key, Object value) {
        // Putting null removes the key, since ConcurrentHashMap rejects null values; get then
        // returns null either way.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }
}
