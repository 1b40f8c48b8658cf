/*
 * Saves a Bitmap as a PNG file in a given folder; the context parameter is not used.
 */
package com.selvarex.decode.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object SaveUtils {

    /**
     * Writes bitmap as PNG to dir/name.png, making dir when missing. A failure is logged.
     */
    @Suppress("UNUSED_PARAMETER")
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap, dir: String, name: String) {
        val folder = File(dir)
        if (!folder.exists()) folder.mkdirs()
        // The .png suffix is always added, so a name of "a.png" gives a.png.png. An existing file
        // with that name is overwritten.
        val file = File(folder, "$name.png")
        try {
            // use closes the stream even when compress or flush throws.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
        } catch (e: IOException) {
            Log.e("SaveUtils", "savePhotoToSDCard: cannot write ${file.absolutePath}", e)
        }
    }
}
