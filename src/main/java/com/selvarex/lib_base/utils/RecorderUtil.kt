package com.selvarex.lib_base.utils

import java.io.File
import java.io.FileInputStream

object RecorderUtil {

    /**
     * All the bytes of the file.
     */
    fun readFile(file: File): ByteArray {
        return FileInputStream(file).use { it.readBytes() }
    }
}
