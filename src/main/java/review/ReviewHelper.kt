/*
 * Handles the result of a review-info request. On success it keeps the ReviewInfo and tells the
 * listener true; otherwise it logs the error and tells the listener false.
 */
package review

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.b_2

class ReviewHelper(val activity: Activity, private val listener: (Boolean) -> Unit) {

    /**
     * lateinit, so it must be assigned before any read, or the read throws.
     */
    lateinit var reviewManager: b_2
    var reviewInfo: ReviewInfo? = null

    fun onReviewInfoRequested(task: o4.o_2) {
        val exception = task.exception
        if (exception == null) {
            reviewInfo = task.result as ReviewInfo
            listener(true)
        } else {
            Log.e(TAG, "onReviewInfoRequested: " + exception.message)
            listener(false)
        }
    }

    companion object {
        const val TAG = "ReviewHelper"
    }
}
