/*
 * Stores and reads long values in the private preferences file dh_social. apply() writes to disk
 * asynchronously, but a getUSLong right after already sees the new value. A key never stored reads
 * as 0.
 */
package com.dh.social.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "dh_social";

    public static void putUSLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * 未保存过时返回 0
     */
    public static long getUSLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
