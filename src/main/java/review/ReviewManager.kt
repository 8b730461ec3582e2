/*
 * Requests a review flow from a Play review manager made once per instance. When that request
 * succeeds, it launches the flow over the held activity. A failed request is only logged, naming
 * the event.
 */
package review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import timber.log.Timber

/**
 * Asks Google Play for its in-app review flow and shows it over the activity.
 */
class ReviewManager(context: Context, private val activity: Activity) {

    private val playReviewManager = ReviewManagerFactory.create(context)

    fun launch(event: ReviewEvent) {
        playReviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                playReviewManager.launchReviewFlow(activity, request.result)
            } else {
                // The event is used only here, to tell which moment's request got no flow.
                Timber.tag(TAG).w(request.exception, "No review flow for %s", event)
            }
        }
    }

    private companion object {
        const val TAG = "ReviewManager"
    }
}
