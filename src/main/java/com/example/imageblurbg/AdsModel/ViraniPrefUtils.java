/*
 * Wraps one SharedPreferences file with string and int accessors; each put is a one-key edit saved
 * with apply.
 */
package com.example.imageblurbg.AdsModel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad flow's settings (ad sequence, position, flags, isRated), kept in one private
 * preferences file.
 */
public class ViraniPrefUtils {
    private static final String PREFS_NAME = "virani_prefs";
    private final SharedPreferences preferences;

    public ViraniPrefUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * The caller's default comes back when the key is absent.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
