/* Stand-in for MMKV (its served artifact is native-only and cannot load on the JVM): a key-value
   store kept in SharedPreferences. See README. */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences store;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        store = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
        // Matches MMKV's default root path, but this stub writes nothing there and keeps values in
        // SharedPreferences instead.
        return context.getFilesDir() + "/mmkv";
    }

    /** Throws until initialize has run, like the real store. */
    public static MMKV defaultMMKV() {
        if (store == null) throw new IllegalStateException("You should call MMKV.initialize() first.");
        return new MMKV(store);
    }

    public long decodeLong(String key) { return prefs.getLong(key, 0L); }

    public int decodeInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }

    public boolean decodeBool(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }

    public boolean encode(String key, long value) { return prefs.edit().putLong(key, value).commit(); }

    public boolean encode(String key, int value) { return prefs.edit().putInt(key, value).commit(); }

    public boolean encode(String key, boolean value) { return prefs.edit().putBoolean(key, value).commit(); }
}
