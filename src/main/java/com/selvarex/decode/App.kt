package com.selvarex.decode

import android.Manifest
import android.app.Application
import java.io.File

class App : Application() {

    companion object {
        /**
         * The permission every scan asks for before it opens the camera. CAMERA alone: the photo
         * lies in the app's own files and reaches the camera app through the FileProvider.
         */
        val mPermission: Array<String> = arrayOf(Manifest.permission.CAMERA)

        /**
         * A folder of the app's own files. It is not created here: EditMineDataActivity creates
         * it when it saves an avatar, and ResourceFragment lists it.
         */
        var outPutPath: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        outPutPath = File(filesDir, "output").absolutePath
    }
}
