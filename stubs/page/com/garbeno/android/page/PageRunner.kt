// The app's start (not part of the default test run): Robolectric starts the application and
// MainActivity as Android would, and Page plays the web page, sending each line of a message file.
//   mvn -q test -Dtest=PageRunner [-Dpage.messages=FILE] [-Dpage.url=URL]
package com.garbeno.android.page

import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PageRunner {
    @Test
    fun run() {
        val file = File(System.getProperty("page.messages", "stubs/messages.jsonl"))
        val page = Page(System.getProperty("page.url"))
        println("loaded: ${page.loadedUrl}")
        val sent = mutableListOf<Int>()
        var printed = 0
        fun report() {
            page.scripts.drop(printed).forEach { script ->
                if (!script.startsWith("window.kmpJsBridge.onCallback")) println("script: $script")
            }
            printed = page.scripts.size
        }
        file.readLines().filter { it.isNotBlank() }.forEach { line ->
            println("send: $line")
            val id = page.send(line)
            sent += id
            page.await(2) { id in page.replies }
            page.replies[id]?.let { println("reply: $it") }
            report()
            shadowOf(page.activity.get()).nextStartedActivity?.let { println("started: $it ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }}") }
        }
        page.await(10) { sent.all { it in page.replies } }
        sent.filter { it in page.replies }.forEach { println("reply $it: ${page.replies[it]}") }
        report()
    }
}
