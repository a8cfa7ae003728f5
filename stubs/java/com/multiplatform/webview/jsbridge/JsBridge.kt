// Stand-in for compose-webview-multiplatform's JavaScript bridge (its artifact is not served here):
// the page calls window.kmpJsBridge.call(request) with {"id","methodName","params"}; the handler
// registered under that method name runs on the main thread, and its reply is handed back to the
// page as window.kmpJsBridge.onCallback(id, reply).
package com.multiplatform.webview.jsbridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.multiplatform.webview.web.WebViewNavigator
import org.json.JSONObject

data class JsMessage(val callbackId: Int, val methodName: String, val params: String)

interface IJsMessageHandler {
    fun methodName(): String

    fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit)
}

class WebViewJsBridge(val jsBridgeName: String = "kmpJsBridge") {
    private val handlers = mutableMapOf<String, IJsMessageHandler>()
    private val mainThread = Handler(Looper.getMainLooper())
    private var navigator: WebViewNavigator? = null

    fun register(handler: IJsMessageHandler) {
        handlers[handler.methodName()] = handler
    }

    internal fun attach(webView: android.webkit.WebView, navigator: WebViewNavigator) {
        this.navigator = navigator
        webView.addJavascriptInterface(this, jsBridgeName)
    }

    /** Called by the page, on the web view's own thread. */
    @JavascriptInterface
    fun call(request: String) {
        val json = JSONObject(request)
        val message = JsMessage(json.optInt("id"), json.getString("methodName"), json.optString("params"))
        mainThread.post {
            handlers[message.methodName]?.handle(message, navigator) { reply ->
                navigator?.evaluateJavaScript(
                    "window.$jsBridgeName.onCallback(${message.callbackId}, ${JSONObject.quote(reply)})"
                )
            }
        }
    }
}

@Composable
fun rememberWebViewJsBridge(): WebViewJsBridge = remember { WebViewJsBridge() }
