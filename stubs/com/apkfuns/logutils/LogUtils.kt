// Stand-in for LogUtils (com.apkfuns.logutils): error logging through android.util.Log.
package com.apkfuns.logutils

import android.util.Log

object LogUtils {
    fun e(msg: String) {
        Log.e("LogUtils", msg)
    }
}
