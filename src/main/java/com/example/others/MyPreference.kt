/*
 * Reads and writes one private SharedPreferences file named "myapp", which it opens through the
 * application instance on every call. The KEY_ constants are the shared names that screens use to
 * pass values, such as the saved image path. The writers use apply(), which is asynchronous, while
 * clearAll uses commit(), which is synchronous.
 */
package com.example.others

import android.content.Context
import android.content.SharedPreferences

import com.example.MyApplication

class MyPreference {

    companion object {
        private const val PREFS_NAME = "myapp"
        const val KEY_RATING_DIALOG = "KEY_RATING_DIALOG"
        const val KEY_ALL_APPS = "KEY_ALL_APPS"
        const val KEY_ALL_APPS_TIMESTAMP = "KEY_ALL_APPS_TIMESTAMP"
        const val KEY_IMAGE_ID = "KEY_IMAGE_ID"
        const val KEY_IMAGE_PATH = "KEY_IMAGE_PATH"
        const val KEY_IMAGE_MASK_PATH = "KEY_IMAGE_MASK_PATH"
        const val KEY_SAVED_IMAGE = "KEY_SAVED_IMAGE"

        /**
         * Requires MyApplication.instance() to be available; preferences are never cached here.
         */
        private fun get(): SharedPreferences {
            return MyApplication
                .instance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }

        fun writeSharedPreferences(key: String, value: String) {
            val editor: SharedPreferences.Editor = get().edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun writeSharedPreferencesBool(key: String, keyValue: Boolean) {
            val editor: SharedPreferences.Editor = get().edit()
            editor.putBoolean(key, keyValue).apply()

        }

        /**
         * Returns defaultStr, which is "" unless given, when the key is absent.
         */
        fun getAppPrefString(key: String, defaultStr: String = "") = get()!!.getString(key, defaultStr)!!
        fun getAppPrefBool(key: String, defaultValue: Boolean) = get().getBoolean(key, defaultValue)

        /**
         * Erases every key in "myapp" and blocks until the write finishes.
         */
        fun clearAll() {
            get().edit().clear().commit()
        }
    }
}
