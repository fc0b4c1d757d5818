/**
 * Stand-in for AndroidX core's WindowInsetsControllerCompat (obfuscated A0): H sets the status bar
 * light, I the navigation bar; from API 30 through the window's insets controller, before it
 * through the decor view's flags.
 */
package A0

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

abstract class K0 {
    abstract fun H(light: Boolean)
    abstract fun I(light: Boolean)
}

class L0_2(private val window: Window, val keyboardController: g6.c_2) : K0() {
    override fun H(light: Boolean) = set(light, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    override fun I(light: Boolean) = set(light, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)

    private fun set(light: Boolean, mask: Int) =
        window.insetsController!!.setSystemBarsAppearance(if (light) mask else 0, mask)
}

typealias M0_2 = L0_2

class I0_2(private val window: Window, val keyboardController: g6.c_2) : K0() {
    override fun H(light: Boolean) = set(light, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    override fun I(light: Boolean) = set(light, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)

    private fun set(light: Boolean, flag: Int) = window.decorView.run {
        systemUiVisibility = if (light) systemUiVisibility or flag else systemUiVisibility and flag.inv()
    }
}

typealias J0 = I0_2
