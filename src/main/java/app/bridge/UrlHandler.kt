/*
 * Replies with the stored URL as JSON.
 */
package app.bridge

import app.handler.BridgeHandler
import org.json.JSONObject

class UrlHandler(private var url: String?) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        // A null URL means no reply at all.
        if (url != null) {
            callback.invoke(JSONObject().put("url", url).toString())
        }
    }
}
