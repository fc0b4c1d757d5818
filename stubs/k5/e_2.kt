/**
 * Stand-in for Play Core's k5: logger e_2, Play Store connection f_2 and g_2, which runs a request
 * on it. This Play Store answers with review info that opens the app's store page.
 */
package k5

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.play.core.review.ReviewInfo
import java.util.Locale

class e_2(val b: String) {
    fun a(format: String, args: Array<Any?>) {
        Log.i("PlayCore", c(b, format, args))
    }

    companion object {
        fun c(tag: String, format: String, args: Array<Any?>) = tag + " : " + String.format(Locale.US, format, *args)
    }
}

class f_2 {
    private val handler = Handler(Looper.getMainLooper())

    fun a() = handler

    fun b(packageName: String) =
        ReviewInfo(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
}

class g_2(private val connection: f_2, source: o4.i_2, unused: o4.i_2, private val request: j5.a_2) : Runnable {
    override fun run() = request.a(connection.b(request.service.b))
}
