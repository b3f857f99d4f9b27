/*
 * Process-wide singleton over SpUtil's string store. The first getInstance call fixes the
 * application context and later callers share that instance. A key that was never written reads as
 * an empty string.
 */
package com.zalnovio.cjlj.storage;

import android.content.Context;

import com.zalnovio.cjlj.util.SpUtil;

/**
 * The signed-in user's saved values, kept in SpUtil's file.
 */
public class UserCache {
    private static UserCache instance;
    private final Context context;

    private UserCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserCache(context);
        }
        return instance;
    }

    public String getString(String key) {
        return SpUtil.getString(context, key, "");
    }

    public void putString(String key, String value) {
        SpUtil.putString(context, key, value);
    }
}
