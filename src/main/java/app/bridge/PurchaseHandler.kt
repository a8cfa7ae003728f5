/*
 * Opens the subscription paywall for the incoming bridge message.
 */
package app.bridge

import app.handler.BridgeHandler
import app.message.BridgeMessage
import app.paywall.SubscriptionPaywallHelper

class PurchaseHandler(
    private val message: BridgeMessage,
    private val billingHelper: SubscriptionPaywallHelper
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        // The whole message goes to the helper, and this handler never invokes the callback, so it
        // sends no reply.
        billingHelper.launchPaywall(message)
    }

}
