/*
 * Requests an in-app review and forwards the helper's result string to the caller.
 */
package app.bridge

import app.handler.BridgeHandler
import app.review.ReviewHelper

class ReviewHandler(
    private val reviewHelper: ReviewHelper,
) : BridgeHandler {
    override fun handle(callback: (String) -> Unit) {
        reviewHelper.requestReview { result ->
            deliverReviewResult(callback, result)
        }
    }

    /**
     * The string is passed through unchanged and is not wrapped in JSON.
     */
    private fun deliverReviewResult(callback: (String) -> Unit, result: String) {
        callback(result)
    }
}
