package app.message

import com.multiplatform.webview.jsbridge.JsMessage

/** A message from the page's bridge; its payload is the message's params, a JSON object string. */
class BridgeMessage(private val message: JsMessage) {
    val payload: String get() = message.params

    fun payload(): String = payload
}
