/*
 * Turns one bridge message from the web view into the native handler that will carry out its
 * request. The JSON payload's "action" string selects the handler, which is built fresh on each
 * call with only the helpers it needs. Billing, purchase and share handlers also receive the
 * message itself, and the notification-data handler gets the stored notification string.
 */
package app.webaction

import com.multiplatform.webview.web.WebViewNavigator
import app.paywall.SubscriptionPaywallHelper
import androidx.activity.ComponentActivity
import android.util.Log
import app.bridge.BillingStatusHandler
import app.bridge.CookieFlushHandler
import app.bridge.LoginHandler
import app.bridge.NotificationDismissHandler
import app.bridge.NotificationStatusHandler
import app.bridge.PurchaseHandler
import app.bridge.ReviewHandler
import app.bridge.ShareHandler
import app.bridge.UrlHandler
import app.auth.GoogleSignInHelper
import app.notification.NotificationHelper
import app.review.ReviewHelper
import app.handler.BridgeHandler
import org.json.JSONObject
import app.message.BridgeMessage

class WebActionBuilder(
    private val message: BridgeMessage,
    private val navigator: WebViewNavigator?,
    private val activity: ComponentActivity?,
    private val loginHelper: GoogleSignInHelper,
    private val reviewHelper: ReviewHelper,
    private val notificationHelper: NotificationHelper,
    private val billingHelper: SubscriptionPaywallHelper,
    private var notificationData: String?
) {
    // Maps the message's "action" field to its handler; null for malformed or unknown actions.
    fun createAction(): BridgeHandler? {
        // Any failure, such as a payload that isn't JSON or "{}" with no action key, is logged and
        // ends the call with null.
        val action = try {
            message.payload.let(::JSONObject).getString("action")
        } catch (error: Exception) {
            Log.e("WebActionBuilder", "Invalid or missing action", error)
            return null
        }

        // Matching is exact and case-sensitive, so "Share" falls to else and returns null.
        return when (action) {
            "loginWithGoogle" -> LoginHandler(loginHelper)
            "fetchPurchaseDetails" -> BillingStatusHandler(message, billingHelper)
            "purchase" -> PurchaseHandler(message, billingHelper)

            "requestReview" -> ReviewHandler(reviewHelper)

            "fetchNotificationData" -> UrlHandler(notificationData)
            "areNotificationsEnabled"  -> NotificationStatusHandler(notificationHelper)
            "openNotificationSettings" -> NotificationDismissHandler(notificationHelper)

            "share" -> ShareHandler(message, activity)
            "syncCookies" -> CookieFlushHandler()
            else -> null
        }
    }
}
