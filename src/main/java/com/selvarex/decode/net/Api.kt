package com.selvarex.decode.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selvarex.decode.R
import com.selvarex.decode.beans.PlayDetailBean
import com.selvarex.lib_base.funinterfaces.IBaseRequestImp
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the course server, whose base address is the string resource course_server. Requests run
 * on a background thread; a success is handed to the callback on the main thread. A failure (not
 * HTTP 200, no connection, a body that is not the expected JSON) is logged and gets no callback.
 */
class Api(context: Context) {

    private val mContext: Context = context.applicationContext ?: context
    private val mHandler = Handler(Looper.getMainLooper())
    private val mGson = Gson()

    /**
     * GET playDetail?id=<id>: the course's name, introduction and lessons.
     */
    fun playDetail(id: String, callback: IBaseRequestImp<PlayDetailBean>) {
        val url = mContext.getString(R.string.course_server) +
                "playDetail?id=" + URLEncoder.encode(id, "UTF-8")
        Thread {
            val body = get(url) ?: return@Thread
            val bean: PlayDetailBean? = try {
                mGson.fromJson(body, PlayDetailBean::class.java)
            } catch (e: JsonParseException) {
                Log.e(TAG, "playDetail: not a course: $body", e)
                null
            }
            if (bean != null) {
                mHandler.post { callback.onRequestSuccess(bean) }
            } else {
                Log.e(TAG, "playDetail: empty answer from $url")
            }
        }.start()
    }

    /**
     * The body of a GET answered with HTTP 200, or null.
     */
    private fun get(url: String): String? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "GET $url: HTTP $code")
                return null
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            Log.e(TAG, "GET $url failed", e)
            return null
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private const val TAG = "Api"
        private const val TIMEOUT_MS = 5000
    }
}
