package com.selvarex.decode.utils

import android.content.Context
import android.provider.Settings
import com.selvarex.lib_base.utils.SPUtil
import java.util.UUID

object MathUtils {

    /**
     * An id of this device for the order: ANDROID_ID, or, when the device has none, a random id
     * made once and kept in SP "device"/"device_id".
     */
    fun getBlueId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) {
            return androidId
        }
        val savedId = SPUtil.getString(context, "device", "device_id")
        if (!savedId.isNullOrBlank()) {
            return savedId
        }
        val newId = UUID.randomUUID().toString()
        SPUtil.save(context, "device", "device_id", newId)
        return newId
    }
}
