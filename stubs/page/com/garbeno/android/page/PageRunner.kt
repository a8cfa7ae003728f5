// The app's start (not part of the default test run): Robolectric starts the application and
// MainActivity as Android would, and Page plays the web page, sending each line of a message file.
//   mvn -q test -Dtest=PageRunner [-Dpage.messages=FILE] [-Dpage.url=URL]
// A line {"controller":"play"|"pause"|"seekTo","position":ms} is the system's media controls
// acting on the app's media session instead of a page message.
package com.garbeno.android.page

import android.app.Activity
import android.app.Notification
import android.support.v4.media.MediaMetadataCompat
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PageRunner {
    private val appTags = setOf("MainActivity", "handleWebActions", "WebActionBuilder", "Login", "MediaSession", "BillingHelper")
    private var printed = 0
    private var logged = 0

    @Test
    fun run() {
        val file = File(System.getProperty("page.messages", "stubs/messages.jsonl"))
        val page = Page(System.getProperty("page.url"))
        println("loaded: ${page.loadedUrl}")
        val sent = mutableListOf<Int>()
        file.readLines().filter { it.isNotBlank() }.forEach { line ->
            val controller = JSONObject(line).optString("controller")
            if (controller.isNotEmpty()) {
                println("controller: $controller")
                val controls = page.session()?.controls
                when (controller) {
                    "play" -> controls?.onPlay()
                    "pause" -> controls?.onPause()
                    "seekTo" -> controls?.onSeekTo(JSONObject(line).getLong("position"))
                }
                page.idle()
            } else {
                println("send: $line")
                val id = page.send(line)
                sent += id
                page.await(2) { id in page.replies }
                page.replies[id]?.let { println("reply: ${it.replace("\\/", "/")}") }
            }
            report(page)
        }
        val late = sent.filter { it !in page.replies }
        page.await(10) { sent.all { it in page.replies } }
        report(page)
        // As the page reads them: JSON's escaped slashes shown plain.
        late.filter { it in page.replies }.forEach { println("reply to message $it: ${page.replies[it]!!.replace("\\/", "/")}") }
    }

    private fun report(page: Page) {
        page.scripts.drop(printed).filterNot { it.startsWith("window.kmpJsBridge.onCallback") }.forEach { println("script: $it") }
        printed = page.scripts.size
        ShadowLog.getLogs().drop(logged).filter { it.tag in appTags }.forEach { println("log ${it.tag}: ${it.msg}") }
        logged = ShadowLog.getLogs().size
        val activity = shadowOf(page.activity.get())
        activity.nextStartedActivity?.let { intent ->
            println("started: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) }}")
            // The paywall is the billing provider's screen: here its user closes it, and its result
            // comes back to the activity as the paywall would send it.
            if (intent.component?.className?.endsWith("PaywallActivity") == true) {
                activity.receiveResult(intent, Activity.RESULT_CANCELED, null)
                page.idle()
                report(page)
            }
        }
        page.service?.let { service ->
            val notification = shadowOf(service.get()).lastForegroundNotification
            val session = page.session()
            println(
                "service: foreground \"${notification?.extras?.getString(Notification.EXTRA_TITLE)}\"" +
                    (session?.metadata?.let { m ->
                        ", duration ${m.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)} ms, artwork " +
                            (m.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)?.let { "${it.width}x${it.height}" } ?: "none")
                    } ?: "") + (session?.playbackState?.let { ", state ${it.state} at ${it.position} ms" } ?: "")
            )
        }
    }
}
