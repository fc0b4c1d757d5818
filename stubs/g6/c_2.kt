/** Stand-in for AndroidX core's SoftwareKeyboardControllerCompat (obfuscated g6.c_2). */
package g6

import android.view.View

class c_2(val view: View)
