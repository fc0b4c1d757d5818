/** Stand-in for a dialog library's dialog (obfuscated W6.g_2): q icon, t title, p text, j / f button texts, R0 / Q0 their callbacks. */
package W6

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable

class g_2(context: Context, val type: Int) : AlertDialog(context) {
    var R0: ((g_2) -> Unit)? = null
    var Q0: ((g_2) -> Unit)? = null

    fun q(icon: Drawable?) = setIcon(icon)
    fun t(title: String) = setTitle(title)
    fun p(text: String) = setMessage(text)
    fun j(text: String) = setButton(BUTTON_POSITIVE, text) { _, _ -> R0?.invoke(this) }
    fun f(text: String) = setButton(BUTTON_NEGATIVE, text) { _, _ -> Q0?.invoke(this) }
}
