package com.torbelor.gzscitechpark.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 解析失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
