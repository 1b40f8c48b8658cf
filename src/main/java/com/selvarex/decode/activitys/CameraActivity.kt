package com.selvarex.decode.activitys

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the device's camera app into the "outputFilePath" extra and answers
 * RESULT_OK with the "contentType" extra it was given, or RESULT_CANCELED. It has no layout of
 * its own. "nativeEnable" and "nativeEnableManual" ask for the SDK's local quality check, which
 * the device's camera app does not offer, so they change nothing.
 */
open class CameraActivity : AppCompatActivity() {

    private var outputFilePath: String? = null
    private var contentType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        outputFilePath = intent.getStringExtra(KEY_OUTPUT_FILE_PATH)
        contentType = intent.getStringExtra(KEY_CONTENT_TYPE)
        // On a re-creation the camera app was already asked; its answer comes to onActivityResult.
        if (savedInstanceState == null) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        val path = outputFilePath
        if (path.isNullOrEmpty()) {
            Log.e(TAG, "takePhoto: no outputFilePath")
            cancel()
            return
        }
        val file = File(path)
        file.parentFile?.mkdirs()
        val uri: Uri
        try {
            uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "takePhoto: $path is not shared by the FileProvider", e)
            cancel()
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "takePhoto: no camera app", e)
            cancel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_TAKE_PHOTO) return
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_CONTENT_TYPE, contentType))
            finish()
        } else {
            cancel()
        }
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val TAG = "CameraActivity"
        private const val REQUEST_CODE_TAKE_PHOTO = 1
        private const val KEY_OUTPUT_FILE_PATH = "outputFilePath"
        private const val KEY_CONTENT_TYPE = "contentType"
    }
}
