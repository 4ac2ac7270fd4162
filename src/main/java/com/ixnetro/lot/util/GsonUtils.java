package com.ixnetro.lot.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    // 使用指定的类型解析 JSON
    public static <T> T fromJson(String json, Type type) {
        // A Type argument keeps generic targets such as List<T> typed. A new Gson is built on
        // every call.
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
