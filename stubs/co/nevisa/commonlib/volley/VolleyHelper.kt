/** Stand-in for commonlib's Volley helper: real HTTP on a background thread, callbacks on the main thread. */
package co.nevisa.commonlib.volley

import android.content.Context
import android.os.Handler
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

interface VolleyCallback<T> {
    enum class ErrorType { NETWORK }

    fun onSuccess(result: T?)
    fun onFailure(type: ErrorType?, error: Any?)
}

class VolleyHelper private constructor(context: Context) {
    private val mainHandler = Handler(context.mainLooper)
    private val headers = ConcurrentHashMap<String, String>()

    fun addParamToHeader(key: String, value: String) {
        headers[key] = value
    }

    fun apply(method: Int, url: String, body: String, callback: VolleyCallback<String>) {
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = if (method == PUT) "PUT" else "POST"
                headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
                val result = connection.inputStream.bufferedReader().readText()
                mainHandler.post { callback.onSuccess(result) }
            } catch (e: IOException) {
                mainHandler.post { callback.onFailure(VolleyCallback.ErrorType.NETWORK, e) }
            }
        }
    }

    companion object {
        const val POST = 1
        const val PUT = 2
        private lateinit var instance: VolleyHelper

        fun init(context: Context) {
            instance = VolleyHelper(context)
        }

        fun getInstance() = instance
    }
}
