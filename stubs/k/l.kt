/**
 * Stand-in for AndroidX AppCompat (obfuscated k.l = AppCompatActivity) over android.app.Activity:
 * a is the support action bar, b the back dispatcher (b() = the default back action).
 */
package k

import android.app.ActionBar
import android.app.Activity

open class l : Activity() {
    val supportActionBar: a?
        get() = actionBar?.let { a(it) }

    fun getOnBackPressedDispatcher() = b(this)
}

class a(private val actionBar: ActionBar) {
    fun m(showHomeAsUp: Boolean) = actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp)
}

class b(private val activity: Activity) {
    /**
     * Unlike the AndroidX dispatcher, skips registered back callbacks.
     */
    fun b() = activity.onBackPressed()
}
