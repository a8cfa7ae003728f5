/*
 * Answers a bridge request with the current subscription state: the helper's asynchronous check
 * hands its flag to sendBillingStatus, which logs it and replies as JSON.
 */
package app.bridge

import android.util.Log
import app.handler.BridgeHandler
import app.message.BridgeMessage
import app.paywall.SubscriptionPaywallHelper
import org.json.JSONObject

class BillingStatusHandler(
    private val message: BridgeMessage,
    private val billingHelper: SubscriptionPaywallHelper
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        billingHelper.hasActiveSubscription { hasSubscription ->
            sendBillingStatus(
                callback, hasSubscription
            )
        }
    }

    private fun sendBillingStatus(callback: (String) -> Unit, status: Boolean) {
        Log.d("Billing Status", status.toString())
        // The reply is a one-field object, for example {"active":true} when a subscription is
        // found.
        callback.invoke(JSONObject().put("active", status).toString())
    }
}
