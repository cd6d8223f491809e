/*
 * Reads and writes string values in the private preferences file "kdy"; every instance opens that
 * same file through the application context.
 */
package com.dradavio.kdy.common.utils

import android.content.Context

/**
 * The app's one preferences file: the module link writes each status value under its
 * ConstantValue key, and the screens read them back.
 */
class SharePreferenceUtil private constructor(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun readStringFromSharePreference(key: String): String? {
        // Returns null for a key that was never written.
        return preferences.getString(key, null)
    }

    fun writeStringToSharePreference(key: String, value: String) {
        // apply updates the values in memory at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val FILE_NAME = "kdy"

        fun getInstance(context: Context): SharePreferenceUtil {
            return SharePreferenceUtil(context)
        }
    }
}
