/*
 * Keeps one SharedPreferences handle for the whole process: DefaultPrefs.init opens the file named
 * after the package plus "_preferences", and each getter and saver then goes through that handle,
 * so init has to run first.
 */
package me.zio.app.util

import android.content.Context
import android.content.SharedPreferences

object CushyStorage {
    /**
     * The app's default SharedPreferences; init must run before any read or write.
     */
    object DefaultPrefs {
        /**
         * lateinit: a read or save before init throws UninitializedPropertyAccessException.
         */
        private lateinit var prefs: SharedPreferences

        fun init(context: Context) {
            prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }

        fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

        /**
         * apply() updates the in-memory map at once and writes to disk in the background.
         */
        fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

        fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

        fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }
}
