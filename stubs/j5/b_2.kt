/** Stand-in for Play Core's review service (obfuscated j5.b_2) and its review-info request (j5.a_2). */
package j5

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.play.core.review.ReviewInfo

class b_2(context: Context) {
    val a: k5.f_2? = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        k5.f_2()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    val b: String = context.packageName

    companion object {
        val c = k5.e_2("ReviewService")
    }
}

class a_2(val service: b_2, private val source: o4.i_2, unused: o4.i_2) {
    fun a(reviewInfo: ReviewInfo) = source.b(reviewInfo)
}
