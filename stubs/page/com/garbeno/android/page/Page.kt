// Stand-in for the web page (a server that can't be had here) and for the system around the app:
// it starts MainActivity as the launcher does, finishes loading the page, sends bridge messages
// through the web view's JavaScript interface as the page's script would, and collects the script
// that the app runs in the page. As the host, it runs the services that the app starts and stops.
package com.garbeno.android.page

import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.garbeno.android.MainActivity
import com.garbeno.android.helpers.mediaSession.PlaybackService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

class Page(url: String? = null) {
    val activity: ActivityController<MainActivity>
    lateinit var webView: WebView
        private set
    /** Every script the app ran in the page, in order. */
    val scripts = mutableListOf<String>()
    /** The replies to the page's messages, by message id. */
    val replies = mutableMapOf<Int, String>()
    var service: ServiceController<PlaybackService>? = null
        private set
    private var nextId = 0
    private var lastCallback: Any? = null

    init {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.garbeno.android", MainActivity::class.java.name)
        url?.let { launch.putExtra("url", it) }
        // Frames come with the clock, as on a device: the page's spinner animates until it loads.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
        webView = find(activity.get().window.decorView)!!
        shadow().performSuccessfulPageLoadClientCallbacks()
        idle()
    }

    private fun shadow(): ShadowWebView = shadowOf(webView)

    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    val loadedUrl: String? get() = shadow().lastLoadedUrl

    /** Sends one bridge message as the page does; returns its id. */
    fun send(params: String): Int {
        val id = ++nextId
        val bridge = shadow().getJavascriptInterface("kmpJsBridge")
        val request = JSONObject().put("id", id).put("methodName", "message").put("params", params)
        bridge.javaClass.getMethod("call", String::class.java).invoke(bridge, request.toString())
        idle()
        return id
    }

    /**
     * Runs the main thread's due work one task at a time, collecting each script it runs in the
     * page, and lets a few frames pass.
     */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3) {
            while (true) {
                collect()
                host()
                if (looper.isIdle) break
                looper.runOneTask()
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
        }
    }

    /** Idles until [done] holds or [seconds] pass, letting background work post its results. */
    fun await(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        return done()
    }

    private fun collect() {
        if (!::webView.isInitialized) return
        val callback = shadow().lastEvaluatedJavascriptCallback ?: return
        if (callback === lastCallback) return
        lastCallback = callback
        val script = shadow().lastEvaluatedJavascript
        scripts += script
        Regex("""^window\.kmpJsBridge\.onCallback\((\d+), (.*)\)$""", RegexOption.DOT_MATCHES_ALL).find(script)?.let {
            replies[it.groupValues[1].toInt()] = JSONObject("{\"r\":${it.groupValues[2]}}").getString("r")
        }
    }

    /** The app's media session as the system sees it, or null when there is none. */
    fun session(): SessionView? =
        service?.get()?.let { field(it, "mediaSession") as MediaSessionCompat? }?.let(::SessionView)

    /**
     * What a media controller reads from a session, and the session's callback through which the
     * system's controls reach it (no media controller service runs on this host).
     */
    class SessionView(val session: MediaSessionCompat) {
        private val impl = field(session, "mImpl")!!
        val playbackState: PlaybackStateCompat? get() = field(impl, "mPlaybackState") as PlaybackStateCompat?
        val metadata: MediaMetadataCompat? get() = field(impl, "mMetadata") as MediaMetadataCompat?
        val controls: MediaSessionCompat.Callback get() = field(impl, "mCallback") as MediaSessionCompat.Callback
        val released: Boolean get() = field(impl, "mDestroyed") as Boolean
    }

    /** Android's part: the services the app starts run, and those it stops end. */
    private fun host() {
        val app = shadowOf(activity.get().application)
        app.nextStartedService?.let { intent ->
            service = service ?: Robolectric.buildService(PlaybackService::class.java, intent).create()
            service!!.withIntent(intent).startCommand(0, 1)
        }
        app.nextStoppedService?.let {
            service?.destroy()
            service = null
        }
    }
}

private fun field(target: Any, name: String): Any? =
    generateSequence<Class<*>>(target.javaClass) { it.superclass }
        .firstNotNullOf { type -> type.declaredFields.firstOrNull { it.name == name } }
        .apply { isAccessible = true }.get(target)
