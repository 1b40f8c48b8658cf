package com.selvarex.decode.utils

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * The one photo file of the app: each capture overwrites it.
     */
    fun getSaveFile(context: Context): File {
        return File(context.filesDir, "pic.jpg")
    }

    /**
     * The absolute paths of the files directly in the folder whose names end with one of
     * endings, sorted by name. A missing folder gives an empty list.
     */
    fun getFilePaths(fileAbsolutePath: String, vararg endings: String): ArrayList<String> {
        val result = ArrayList<String>()
        val files = File(fileAbsolutePath).listFiles() ?: return result
        files.filter { file -> file.isFile && endings.any { file.name.endsWith(it) } }
            .sortedBy { it.name }
            .forEach { result.add(it.absolutePath) }
        return result
    }
}
