/*
 * Turns JSON text into an instance of the given class, using one shared Gson for every call.
 */
package com.jalbetia.intelligentarbagecollection.jpush;

import com.google.gson.Gson;

/**
 * Parses a push message's JSON.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
