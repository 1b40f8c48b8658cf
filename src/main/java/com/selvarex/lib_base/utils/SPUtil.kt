/*
 * Reads and writes values in private SharedPreferences files chosen by name. getString gives null
 * for a missing key. save commits with apply, so reads see the new value at once while the disk
 * write happens later.
 */
package com.selvarex.lib_base.utils

import android.content.Context

/**
 * SharedPreferences by file name and key.
 */
object SPUtil {

    fun getString(context: Context, name: String, key: String): String? {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null)
    }

    fun getBoolean(context: Context, name: String, key: String, default: Boolean): Boolean {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, default)
    }

    /**
     * A null value removes the key.
     */
    fun save(context: Context, name: String, key: String, value: String?) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
