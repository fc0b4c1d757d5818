/** Stand-in for Play Core's ReviewInfo and ReviewManager (obfuscated b_2; a is its review service). */
package com.google.android.play.core.review

import android.app.Activity
import android.content.Intent

class ReviewInfo(val intent: Intent)

class b_2(val a: j5.b_2) {
    /** Launches the review flow: the stand-in Play Store opens the app's store page. */
    fun a(activity: Activity, reviewInfo: ReviewInfo?): o4.o_2 {
        activity.startActivity(reviewInfo!!.intent)
        return o4.o_2(reviewInfo)
    }
}
