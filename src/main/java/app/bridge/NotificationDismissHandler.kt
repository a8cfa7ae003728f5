/*
 * Dismisses notifications through the notification helper.
 */
package app.bridge

import app.handler.BridgeHandler
import app.notification.NotificationHelper

class NotificationDismissHandler(
    private val notificationHelper: NotificationHelper
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        // The callback is never invoked, so the caller gets no reply.
        notificationHelper.dismissNotifications()
    }
}
