/*
 * Robolectric tests cover the media-session actions. bindMediaSession starts a foreground service
 * that shows a media notification, later binds update it, and dismissMediaSession stops it. The
 * tests read the service's last foreground notification and the session controller through Page.
 * They also send updates to the service over LocalBroadcastManager and check that controller
 * buttons reach the page as window.postMessage scripts.
 */
package com.garbeno.android

import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garbeno.android.page.Page
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaSessionTest {
    /**
     * Duration and progress are in seconds: 300 appears as 300000 ms in the metadata, and progress
     * 20 as playback position 20000.
     */
    private fun bind(title: String = "A", imageUrl: String = "", progress: Int = 12, playing: Boolean = true) =
        """{"action":"bindMediaSession","title":"$title","imageUrl":"$imageUrl","duration":300,"progress":$progress,"isPlaying":$playing}"""

    /**
     * The notification the running service last posted in the foreground; this fails if the page
     * has no service.
     */
    private fun notification(page: Page): Notification = shadowOf(page.service!!.get()).lastForegroundNotification

    private fun controller(page: Page) = page.session()!!

    /** Binds again once the first session's (failed) artwork load has marked it for a rebuild. */
    private fun rebind(page: Page, params: String) {
        // A new notification object is the sign that the second bind has been applied.
        val before = notification(page)
        page.send(params)
        assertTrue(page.await(5) { notification(page) !== before })
    }

    @Test
    fun bindStartsTheServiceThenLaterBindsUpdateIt() {
        val page = Page("https://example.org/a")
        page.send(bind())
        assertEquals("A", notification(page).extras.getString(Notification.EXTRA_TITLE))
        val first = page.service
        rebind(page, bind(progress = 30, playing = false))
        // The second bind reuses the same service instead of starting another.
        assertTrue(first === page.service)
        val state = controller(page).playbackState!!
        // isPlaying false maps to STATE_PAUSED.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.state)
        assertEquals(300_000L, controller(page).metadata!!.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        // Media actions leave the launch url for the next action.
        assertNotNull(page.replies[page.send("""{"action":"fetchNotificationData"}""")])
    }

    @Test
    fun dismissStopsTheServiceAndTheNextBindStartsItAgain() {
        val page = Page()
        page.send(bind())
        page.send("""{"action":"dismissMediaSession"}""")
        // Dismiss leaves the page with no service, and the next bind starts a new one that shows
        // the new title.
        assertNull(page.service)
        page.send(bind(title = "B"))
        assertEquals("B", notification(page).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun theServiceLoadsTheArtworkIntoTheSession() {
        val art = File.createTempFile("art", ".png")
        // An 8x8 PNG written to a temporary file serves as the artwork, referenced by its file
        // path in imageUrl.
        art.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val page = Page()
        page.send(bind(imageUrl = art.path))
        val session = controller(page)
        // Artwork loads asynchronously, so the test waits for the album-art bitmap. The duration
        // must survive that metadata update.
        assertTrue(page.await(10) { session.metadata?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null })
        assertEquals(300_000L, session.metadata!!.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        // The notification's session stays live for the system's controls.
        assertTrue(page.session()?.session === session.session && !session.released)
    }

    @Test
    fun controllerActionsReachThePageAsWindowMessages() {
        val page = Page()
        page.send(bind())
        rebind(page, bind(progress = 13))
        val replaced = controller(page)
        // Pausing through the replaced controller is expected to release it. Play and seek then go
        // through the current controller, and all three still reach the page.
        replaced.controls.onPause()
        page.idle()
        assertTrue(replaced.released)
        controller(page).controls.onPlay()
        page.idle()
        controller(page).controls.onSeekTo(12_500)
        page.idle()
        // Each control becomes a postMessage event. A seek to 12500 ms gives timestamp 12, so
        // positions are sent as whole seconds, truncated.
        assertEquals(
            listOf(
                """window.postMessage({"event":"onPause","timestamp":0}, '*');""",
                """window.postMessage({"event":"onPlay","timestamp":0}, '*');""",
                """window.postMessage({"event":"onSeekTo","timestamp":12}, '*');""",
            ),
            page.scripts.filter { it.startsWith("window.postMessage") },
        )
    }

    @Test
    fun incompleteUpdatesAreDroppedAndZeroDurationLeavesTheSession() {
        val page = Page()
        page.send(bind())
        rebind(page, bind(progress = 20))
        val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        // Broadcasts ACTION_UPDATE_DATA with the given extras, strings as strings and all others
        // as longs. It then waits the full limit, since the condition never holds, so the update
        // gets processed.
        fun update(vararg extras: Pair<String, Any>) {
            val intent = Intent("ACTION_UPDATE_DATA")
            extras.forEach { (k, v) -> if (v is String) intent.putExtra(k, v) else intent.putExtra(k, v as Long) }
            broadcasts.sendBroadcast(intent)
            page.await(2) { false }
        }
        // This update has no EXTRA_BODY, so it is dropped and the position stays at 20 s from the
        // last bind instead of 40 s.
        update("EXTRA_TITLE" to "A", "EXTRA_ARTWORK" to "", "EXTRA_DURATION" to 300L, "EXTRA_PROGRESS" to 40L)
        assertEquals(20_000L, controller(page).playbackState!!.position)
        // Every extra is present here, but duration 0 also leaves the session as it was, so
        // progress 50 is not applied.
        update("EXTRA_TITLE" to "A", "EXTRA_BODY" to "Garbeno", "EXTRA_ARTWORK" to "", "EXTRA_DURATION" to 0L, "EXTRA_PROGRESS" to 50L)
        assertEquals(20_000L, controller(page).playbackState!!.position)
    }
}
