/*
 * Static Gson wrappers; each call builds a fresh default Gson, so no configuration or state is
 * shared between calls.
 */
package com.ixnetro.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 使用Gson进行json转换
 */

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clz);
    }

    /**
     * Use this overload for generic targets such as lists, passing a Type (for example from Gson's
     * TypeToken) that a Class cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public static String toJson(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
