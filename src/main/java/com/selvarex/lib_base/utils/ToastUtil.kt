package com.selvarex.lib_base.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {

    /**
     * Shows a short toast. Called off the main thread, the toast is posted to the main thread.
     */
    fun showShort(context: Context, text: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        } else {
            val appContext = context.applicationContext ?: context
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
