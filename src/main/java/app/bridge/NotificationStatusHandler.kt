/*
 * Replies with whether notifications are enabled, as read from the helper.
 */
package app.bridge

import app.handler.BridgeHandler
import app.notification.NotificationHelper
import org.json.JSONObject

class NotificationStatusHandler(
    private val notificationHelper: NotificationHelper
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        // The reply, for example {"enabled":false}, is sent before handle returns.
        callback.invoke(JSONObject().put("enabled", notificationHelper.areNotificationsEnabled()).toString())
    }
}
