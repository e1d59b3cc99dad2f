package com.ixretro.pushlibrary;

import android.content.Context;

/**
 * The push library's stored strings (tokens), in the app's shared preferences.
 */
public class SharedUtils {
    private static final String NAME = "tocopush";

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored value, or "" when the key is absent. */
    public static String getString(Context context, String key) {
        // An absent key and a stored "" both answer "".
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
