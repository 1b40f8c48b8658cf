package com.selvarex.decode.utils

import android.content.Context

object CacheUtils {

    /**
     * Deletes everything inside the app's cache folder (the folder itself stays).
     */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
