// Stand-in for compose-webview-multiplatform's Android part (its artifact is not served here):
// only what the app calls, written from its callers, doing the work on android.webkit.WebView.
package com.multiplatform.webview.web

import android.graphics.Bitmap
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.multiplatform.webview.jsbridge.WebViewJsBridge

sealed class LoadingState {
    data object Initializing : LoadingState()
    data class Loading(val progress: Float) : LoadingState()
    data object Finished : LoadingState()
}

/** The Android settings applied to the web view when it is created. */
class PlatformWebSettings {
    var mediaPlaybackRequiresUserGesture = true
    var domStorageEnabled = false
    var useWideViewPort = false
    var loadsImagesAutomatically = true

    internal fun applyTo(settings: android.webkit.WebSettings) {
        settings.mediaPlaybackRequiresUserGesture = mediaPlaybackRequiresUserGesture
        settings.domStorageEnabled = domStorageEnabled
        settings.useWideViewPort = useWideViewPort
        settings.loadsImagesAutomatically = loadsImagesAutomatically
    }
}

class WebSettings {
    var isJavaScriptEnabled = false
    val androidWebSettings = PlatformWebSettings()
}

class WebViewState(val url: String, val additionalHttpHeaders: Map<String, String>) {
    val webSettings = WebSettings()
    var loadingState: LoadingState by mutableStateOf(LoadingState.Initializing)
        internal set
}

@Composable
fun rememberWebViewState(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()): WebViewState =
    remember(url, additionalHttpHeaders) { WebViewState(url, additionalHttpHeaders) }

/** Runs script in the page once the web view exists. */
class WebViewNavigator {
    internal var webView: android.webkit.WebView? = null

    fun evaluateJavaScript(script: String, callback: ((String) -> Unit)? = null) {
        webView?.evaluateJavascript(script) { result -> callback?.invoke(result) }
    }
}

@Composable
fun rememberWebViewNavigator(): WebViewNavigator = remember { WebViewNavigator() }

@Composable
fun WebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    webViewJsBridge: WebViewJsBridge? = null,
    onCreated: () -> Unit = {},
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            android.webkit.WebView(context).apply {
                settings.javaScriptEnabled = state.webSettings.isJavaScriptEnabled
                state.webSettings.androidWebSettings.applyTo(settings)
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
                        // In this stub progress stays at 0 until the page finishes. The library's
                        // web view, unlike this one, updates the Loading progress as the page
                        // loads.
                        state.loadingState = LoadingState.Loading(0f)
                    }

                    override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                        state.loadingState = LoadingState.Finished
                    }
                }
                navigator.webView = this
                webViewJsBridge?.attach(this, navigator)
                onCreated()
                loadUrl(state.url, state.additionalHttpHeaders)
            }
        },
    )
}
