/*
 * Hosts a web app in a Compose WebView and links its JavaScript bridge to native features on
 * Android. Web page messages come through the bridge to handleWebAction. The media session actions
 * are handled here. Every other action goes to a handler built by WebActionBuilder. A playback
 * service is started or updated through intents, and its callbacks come back as local broadcasts
 * that are posted into the page. Helpers are created in onCreate before setContent, because the
 * bridge handler reads them. Paywall results that end in a purchase or restore recreate the
 * activity.
 */
package com.garbeno.android

import app.auth.GoogleSignInHelper
import app.message.BridgeMessage
import app.notification.NotificationHelper
import app.paywall.SubscriptionPaywallHelper
import app.review.ReviewHelper
import app.startup.StartupTasks
import app.theme.ContentContainer
import app.webaction.WebActionBuilder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import com.onesignal.OneSignal
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler
import com.garbeno.android.helpers.mediaSession.PlaybackService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
class MainActivity : ComponentActivity(), PaywallResultHandler {
    /**
     * Set in onCreate and passed to billingHelper, so it must exist before that helper is built.
     */
    private lateinit var paywallActivityLauncher: PaywallActivityLauncher
    private lateinit var loginHelper: GoogleSignInHelper
    private lateinit var billingHelper: SubscriptionPaywallHelper
    /**
     * The "url" extra from the launching intent. It is passed to WebActionBuilder as
     * notificationData until clearPendingUrl resets it.
     */
    private var pendingUrl: String? = null

    /**
     * Non-null while the playback service started by bindMediaSession is running. Later binds then
     * send updates instead of starting the service again.
     */
    private var mediaSessionIntent: Intent? = null

    private val TAG = "MainActivity"

    /**
     * The first page loaded by the WebView, and loaded again after recreate().
     */
    private val baseUrl = "https://www.garbeno.in"
    /**
     * Created at most once and unregistered in onDestroy.
     */
    private var mediaSessionReceiver: BroadcastReceiver? = null

    /**
     * Built when the instance is created, so it receives the activity before onCreate has run.
     */
    private val notificationHelper = NotificationHelper(this)
    private val reviewHelper = ReviewHelper(this)

    /**
     * Builds the full-screen layout: a system-bar-coloured column with a WebView whose bridge
     * sends page messages back to the given activity.
     */
    class WebViewContent(private val activity: MainActivity) {

        @Composable
        fun Content() {
            val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

            // Remembered once, so the system bars and the column background share a single colour
            // for the whole composition.
            val backgroundColor by remember { mutableStateOf(Color(0xFFFCF6F1)) }
            rememberSystemUiController().setSystemBarsColor(backgroundColor)

            // Initialize the web view state
            val state = rememberWebViewState(
                url = activity.baseUrl,
                additionalHttpHeaders = emptyMap()
            )

            // Configure web view settings
            state.webSettings.run {
                // Needed for the bridge and page scripts. Media may autoplay without a tap, and
                // DOM storage is on for the web app.
                isJavaScriptEnabled = true

                androidWebSettings.let { settings ->
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    settings.loadsImagesAutomatically = true
                }
            }


            // The navigator and bridge are remembered across recompositions, so the handler
            // registered below stays tied to this same bridge.
            val webViewNavigator = rememberWebViewNavigator()
            val bridge = rememberWebViewJsBridge()
            val loadingState = state.loadingState

            // Keyed on the bridge, so registration runs once for each bridge instance, not on
            // every recomposition.
            LaunchedEffect(bridge) {
                bridge.register(object : IJsMessageHandler {
                    override fun methodName(): String = "message"

                    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
                        // Passes the remembered navigator instead of the nullable one given by the
                        // bridge, so handleWebAction always gets a non-null navigator.
                        activity.handleWebAction(message,webViewNavigator,callback)
                    }
                })
            }

            Column(
                modifier = Modifier.background(backgroundColor).fillMaxWidth()
            ) {
                // Adds an empty 48dp bar in the background colour only on SDK levels above
                // UPSIDE_DOWN_CAKE (34).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    TopAppBar(
                        title = {},
                        modifier = Modifier.heightIn(max = 48.dp),
                        colors = TopAppBarColors(
                            backgroundColor,
                            backgroundColor,
                            backgroundColor,
                            backgroundColor,
                            backgroundColor
                        )
                    )
                }

                // Bottom padding equals the navigation bar inset, which keeps the page above the
                // system navigation.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = navigationBarPadding)
                ) {
                    // The spinner shows while the page has not finished loading, for example
                    // during the first load of baseUrl.
                    if (loadingState != LoadingState.Finished) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(42.dp).align(Alignment.Center),
                            color = Color.Black
                        )
                    }

                    WebView(
                        state = state,
                        modifier = Modifier.fillMaxWidth(),
                        navigator = webViewNavigator,
                        webViewJsBridge = bridge,
                        onCreated = {}
                    )
                }
            }
        }

    }


    /**
     * Reads playback fields from the message JSON and starts or updates the playback service. Any
     * parsing or service error is caught and logged.
     */
    private fun bindMediaSession(message: JsMessage, navigator: WebViewNavigator?) {
        try {
            val params = JSONObject(message.params)
            Log.d("MediaSession", "Received params: ${message.params}")

            // Missing keys fall back to defaults. With no "duration" or "progress", both are sent
            // as 0.
            val title = params.optString("title", "Unknown Title")
            val artworkUrl = params.optString("imageUrl", "")

            val durationMs = params.optLong("duration", 0L)
            val progressMs = params.optLong("progress", 0L)

            val isPlaying = params.optBoolean("isPlaying", false)

            // First bind: an explicit service intent starts PlaybackService in the foreground.
            // Later binds: an "ACTION_UPDATE_DATA" local broadcast carries the same extras.
            when (mediaSessionIntent) {
                null -> {
                    val serviceIntent = Intent(this, PlaybackService::class.java).apply {
                        putMediaExtras(this,title, artworkUrl, isPlaying, durationMs, progressMs)
                    }
                    mediaSessionIntent = serviceIntent
                    ContextCompat.startForegroundService(this, serviceIntent)
                }

                else -> {
                    // Send update
                    val updateIntent = Intent("ACTION_UPDATE_DATA").apply {
                        putMediaExtras(this,title, artworkUrl, isPlaying, durationMs, progressMs)
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
                }
            }

            // Only register once
            if (navigator != null) {
                // registerMediaReceiver checks its own field, so repeated binds do not add more
                // receivers.
                registerMediaReceiver(navigator)
            }

        } catch (e: Exception) {
            Log.e("MediaSession", "Error binding media session", e)
        }
    }

    /**
     * Clearing the field makes the next bindMediaSession start the service again instead of
     * broadcasting an update.
     */
    private fun stopMediaSession() {
        mediaSessionIntent?.let { stopService(it) }
        mediaSessionIntent = null
    }


    /**
     * Builds the action handler first, then reads "action" from the params. The two media actions
     * are handled here and return early. Other actions run the built handler with the bridge
     * callback, or log when it is null.
     */
    private fun handleWebAction(message: JsMessage, navigator: WebViewNavigator, callback: (String) -> Unit) {
        val handler = WebActionBuilder(
            message = BridgeMessage(message),
            navigator = navigator,
            activity = this,
            loginHelper = loginHelper,
            reviewHelper = reviewHelper,
            notificationHelper = notificationHelper,
            billingHelper = billingHelper,
            notificationData = pendingUrl
        ).createAction()

        // Parsed a second time here, separately from WebActionBuilder, just to check the action
        // name.
        val jsonObject = JSONObject(message.params)
        val action = jsonObject.optString("action", "")

        if (action == "bindMediaSession") {
            bindMediaSession(message,navigator)
            return
        }
        else if (action=="dismissMediaSession") {
            stopMediaSession()
            return
        }
        else handler?.apply {
            handle(callback)
        } ?: Log.w("handleWebActions", "Unrecognized action or failed to build handler")

        // Reached only on the handler path, so the media actions leave pendingUrl as it is.
        clearPendingUrl()
    }

    /**
     * Listens for "MEDIA_SESSION_CALLBACK" broadcasts with the first navigator given. Later calls
     * do nothing while a receiver exists.
     */
    private fun registerMediaReceiver(navigator: WebViewNavigator) {
        if (mediaSessionReceiver == null) {
            mediaSessionReceiver = MediaSessionReceiver(navigator)
            val filter = IntentFilter().apply {
                addAction("MEDIA_SESSION_CALLBACK")
            }
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(mediaSessionReceiver!!, filter)
        }
    }

    /**
     * Turns service callbacks into page messages. For example, event "pause" with timestamp 5
     * becomes window.postMessage({"event":"pause","timestamp":5}, '*').
     */
    private class MediaSessionReceiver(
        private val navigator: WebViewNavigator
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != "MEDIA_SESSION_CALLBACK") return

            val event = intent.getStringExtra("event")
            // A missing timestamp is sent as 0.
            val timestamp = intent.getLongExtra("timestamp", 0L)

            val js = JSONObject().apply {
                put("event", event)
                put("timestamp", timestamp)
            }.toString()

            navigator.evaluateJavaScript("window.postMessage($js, '*');")
        }
    }

    private fun clearPendingUrl() {
        pendingUrl = null
    }

    /**
     * Writes the shared extras for both the start intent and the update broadcast. The body is
     * always the fixed "Garbeno".
     */
    private fun putMediaExtras(
        intent: Intent,
        title: String,
        artworkUrl: String,
        playing: Boolean,
        duration: Long,
        progress: Long
    ) {
        intent.putExtra("EXTRA_TITLE", title)
        intent.putExtra("EXTRA_BODY", "Garbeno")
        intent.putExtra("EXTRA_ARTWORK", artworkUrl)

        intent.putExtra("EXTRA_DURATION", duration)
        intent.putExtra("EXTRA_PROGRESS", progress)

        intent.putExtra("EXTRA_PLAYING", playing)
    }

    /**
     * Unregisters the receiver and stops the service before super, so no callback runs into a
     * destroyed activity's WebView.
     */
    override fun onDestroy() {
        mediaSessionReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        stopMediaSession()
        super.onDestroy()
    }



    /**
     * Sets up state in this order: the pending URL, the paywall launcher, cookies, the login and
     * billing helpers, startup tasks and the notification permission. Only then does it compose
     * the UI that can call into them.
     */
    override fun onCreate(savedInstance: Bundle?) {

        super.onCreate(savedInstance)

            pendingUrl = intent?.getStringExtra("url")

            paywallActivityLauncher = PaywallActivityLauncher(this, this)

            // Prepare the CookieManager using WebKit configuration
            CookieManager.allowFileSchemeCookies()
            // Cookies are accepted so that the web app's session persists in the WebView.
            CookieManager.getInstance().setAcceptCookie(true)

            loginHelper = GoogleSignInHelper(this,lifecycleScope)
            billingHelper = SubscriptionPaywallHelper(paywallActivityLauncher)

            // Runs on the main thread during onCreate, before the content is set.
            StartupTasks(this).run()


            // Launched in a coroutine on the main dispatcher, so onCreate continues without
            // waiting for the permission result.
            CoroutineScope(Dispatchers.Main).launch {
                OneSignal.Notifications.requestPermission(true)
            }

        // The lateinit helpers are already set at this point, so bridge messages that reach
        // handleWebAction can use them.
        setContent {
            ContentContainer {
                WebViewContent(this@MainActivity).Content()
            }
        }

    }


        /**
         * Called by the paywall launcher when the paywall activity returns.
         */
        override fun onActivityResult(result: PaywallResult) {
            onPaywallResult(result)
        }

        /**
         * Cancelled and Error only log. Purchased and Restored recreate the activity, which
         * rebuilds the WebView from baseUrl so the page reloads after the purchase state changes.
         */
        private fun onPaywallResult(result: PaywallResult) {
            when (result) {
                is PaywallResult.Cancelled -> {
                    Log.d(TAG, "User cancelled the paywall.")
                }
                is PaywallResult.Purchased -> {
                    val info = result.customerInfo
                    recreate()
                    Log.d(TAG, "User purchased: ${info.entitlements.active}")
                }
                is PaywallResult.Error -> {
                    Log.d(TAG, "Error occurred: ${result.error.message}")
                }
                is PaywallResult.Restored -> {
                    Log.d(TAG, "Restored purchases: ${result.customerInfo.entitlements.active}")
                    recreate()
                }
            }
        }
}
