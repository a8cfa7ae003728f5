/*
 * Writes WebView cookies to persistent storage, then replies with success.
 */
package app.bridge

import android.webkit.CookieManager
import app.handler.BridgeHandler
import org.json.JSONObject

class CookieFlushHandler : BridgeHandler {
    override fun handle(callback: (String) -> Unit) {
        CookieManager.getInstance().flush()
        // The reply is built only after flush returns, and success is always true.
        val response = JSONObject().put("success", true).toString()
        callback(response)
    }
}
