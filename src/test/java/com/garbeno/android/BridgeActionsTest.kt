/*
 * Robolectric tests cover the page bridge's simpler actions. Each sends one JSON action to a fresh
 * Page and checks its reply, the activity it started, or the log. Together they cover cookie sync,
 * the one-time launch URL, rejection of unknown or malformed actions, the notification setting and
 * its settings screen, sharing, and the review flow's failure reply.
 */
package com.garbeno.android

import android.content.Intent
import android.provider.Settings
import com.garbeno.android.page.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BridgeActionsTest {
    /**
     * Pops the next activity the page's activity started, or gives null when nothing was started
     * since the last pop.
     */
    private fun started(page: Page): Intent? = shadowOf(page.activity.get()).nextStartedActivity

    @Test
    fun syncCookiesFlushesAndReportsSuccess() {
        val page = Page()
        assertEquals("""{"success":true}""", page.replies[page.send("""{"action":"syncCookies"}""")])
    }

    @Test
    fun notificationDataGivesTheLaunchUrlOnceThenNone() {
        val page = Page("https://example.org/a")
        // org.json escapes each slash in the URL as \/. A second request gets no reply because the
        // first one used up the launch URL.
        assertEquals("""{"url":"https:\/\/example.org\/a"}""", page.replies[page.send("""{"action":"fetchNotificationData"}""")])
        assertNull(page.replies[page.send("""{"action":"fetchNotificationData"}""")])
    }

    @Test
    fun unknownOrMalformedActionRunsNothingAndClearsTheUrl() {
        val page = Page("https://example.org/a")
        val unknown = page.send("""{"action":"fly"}""")
        val malformed = page.send("""{"title":"no action"}""")
        // Neither action may reply or start an activity. Both are logged under handleWebActions,
        // and the launch URL is cleared, so fetchNotificationData then has nothing to give.
        assertNull(page.replies[unknown] ?: page.replies[malformed] ?: started(page))
        assertTrue(ShadowLog.getLogsForTag("handleWebActions").isNotEmpty())
        assertNull(page.replies[page.send("""{"action":"fetchNotificationData"}""")])
    }

    @Test
    fun notificationsEnabledFollowsTheSystemSetting() {
        val page = Page()
        assertEquals("""{"enabled":true}""", page.replies[page.send("""{"action":"areNotificationsEnabled"}""")])
        // Notifications are switched off through the shadow NotificationManager, and the reply
        // must follow that change.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
            .setNotificationsEnabled(false)
        assertEquals("""{"enabled":false}""", page.replies[page.send("""{"action":"areNotificationsEnabled"}""")])
    }

    @Test
    fun openNotificationSettingsOpensThisAppsSettingsWithoutReply() {
        val page = Page()
        val id = page.send("""{"action":"openNotificationSettings"}""")
        val intent = started(page)!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals("com.garbeno.android", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // This action opens the settings screen for the app's own package and never replies.
        assertNull(page.replies[id])
    }

    @Test
    fun shareNeedsTitleTextAndUrl() {
        val page = Page()
        page.send("""{"action":"share","title":"T","text":"Hello","url":"https://example.org/s"}""")
        val chooser = started(page)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("T", chooser.getStringExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the text and the url joined by one space, inside a chooser titled
        // with the title.
        assertEquals("Hello https://example.org/s", shared.getStringExtra(Intent.EXTRA_TEXT))
        // Without url nothing may be started; runCatching lets the check hold whether that case
        // throws or simply returns.
        runCatching { page.send("""{"action":"share","title":"T","text":"Hello"}""") }
        assertNull(started(page))
    }

    @Test
    fun requestReviewHandsTheFlowsOutcomeToThePage() {
        val page = Page()
        val id = page.send("""{"action":"requestReview"}""")
        page.await(5) { id in page.replies }
        val reply = org.json.JSONObject(page.replies[id]!!)
        assertFalse(reply.getBoolean("success"))
        // Robolectric has no Play Store, so the review flow cannot start and the reply carries
        // success false with the request's error message.
        assertTrue(reply.getString("error").contains("Play Store app is either not installed"))
    }
}
