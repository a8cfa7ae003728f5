package app.review

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONObject

class ReviewHelper(private val activity: Activity) {
    /**
     * Runs the in-app review flow; [onResult] gets {"success":true} once the flow has ended, or
     * {"success":false,"error":...} when it could not start.
     */
    fun requestReview(onResult: (String) -> Unit) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                    onResult(JSONObject().put("success", true).toString())
                }
            } else {
                onResult(JSONObject().put("success", false).put("error", request.exception?.message).toString())
            }
        }
    }
}
