/*
 * Checks subscription status through the shared Purchases client and opens a paywall for an
 * offering named in a bridge message. hasActiveSubscription fetches customer info asynchronously,
 * and each private handler calls onResult once with true or false.
 */
package app.paywall

import android.util.Log
import app.message.BridgeMessage
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import org.json.JSONException
import org.json.JSONObject

class SubscriptionPaywallHelper(private val launcher: PaywallActivityLauncher) {
    private val logTag = "BillingHelper"
    private val defaultOfferingId = "default"

    private fun handleError(
        onResult: (Boolean) -> (Unit),
        error: PurchasesError,
    ) {
        // A fetch failure yields false, so callers cannot tell an error from a user without a
        // subscription; the message is only logged.
        onResult(false)
        Log.d(logTag, error.message)
    }

    private fun handleCustomerInfo(
        onResult: (Boolean) -> (Unit),
        customerInfo: CustomerInfo,
    ) {
        Log.d(logTag, customerInfo.activeSubscriptions.toString())
        // Any entry counts: one active subscription gives true, an empty set gives false.
        if (customerInfo.activeSubscriptions
                .isNotEmpty()
        ) {
            onResult(true)
        } else {
            onResult(false)
        }
    }

    /** Reports through [onResult] whether the user has any active subscription; errors report false. */
    fun hasActiveSubscription(onResult: (Boolean) -> (Unit)) {
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { error -> handleError(onResult, error) },
            onSuccess = { customerInfo -> handleCustomerInfo(onResult, customerInfo) },
        )
    }

    @Throws(JSONException::class)
    fun launchPaywall(message: BridgeMessage) {
        // A payload that is not a JSON object makes the constructor throw JSONException; a payload
        // without offeringId, such as {}, falls back to "default".
        val offeringId = JSONObject(message.payload()).optString("offeringId", defaultOfferingId)
        launcher.launch(offeringId)
    }
}
