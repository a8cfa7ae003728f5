/*
 * These checks confirm that Robolectric runs the app's own Application class and that a fresh Page
 * loads the start address. The page must have JavaScript, DOM storage, wide viewport and autoplay
 * without a gesture enabled, expose the kmpJsBridge interface, and have a success reply for
 * syncCookies in place by the time send returns.
 */
package com.garbeno.android

import com.garbeno.android.application.Application
import com.garbeno.android.page.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndLoadsThePageWithTheBridge() {
        assertTrue(RuntimeEnvironment.getApplication() is Application)
        val page = Page()
        assertEquals("https://www.garbeno.in", page.loadedUrl)
        with(page.webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && !mediaPlaybackRequiresUserGesture)
        }
        assertNotNull(org.robolectric.Shadows.shadowOf(page.webView).getJavascriptInterface("kmpJsBridge"))
        val id = page.send("""{"action":"syncCookies"}""")
        assertEquals("""{"success":true}""", page.replies[id])
    }
}
