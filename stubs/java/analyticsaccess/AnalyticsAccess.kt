// Shortened name of Firebase Analytics' accessor: hands on to firebase-analytics.
package analyticsaccess

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

object AnalyticsAccess {
    fun analyticsOf(firebase: Firebase): FirebaseAnalytics = firebase.analytics
}
