/*
 * Static string get and put on the private preferences file named by FILE. Writes use apply, so
 * they are saved in the background while later reads already see the new value.
 */
package com.zalnovio.cjlj.util;

import android.content.Context;

/**
 * Reads and writes the app's one SharedPreferences file.
 */
public class SpUtil {
    public static final String FILE = "cjlj";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
