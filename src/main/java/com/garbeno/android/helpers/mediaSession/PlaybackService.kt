/*
 * Shows a media notification and a compat media session for playback that runs elsewhere in the
 * app, and sends the user's play, pause and seek actions back as local broadcasts. onStartCommand
 * resets the track state and posts the foreground notification. ACTION_UPDATE_DATA local
 * broadcasts change it afterwards. Title, body, artwork, duration, position and play state live in
 * fields, and refreshSession rebuilds the session and notification whenever isForeground is false
 * before it pushes state and metadata. Progress and duration arrive in seconds, and artwork is
 * fetched once per URL and cached.
 */
package com.garbeno.android.helpers.mediaSession

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class PlaybackService : MediaSessionService() {

    private var title: String? = null
    private var body: String? = null
    private var artwork: Bitmap? = null
    private var artworkUrl: String? = null
    /**
     * Track length in whole seconds as received; updatePlaybackState converts it to milliseconds
     * only when building metadata.
     */
    private var duration = 0L
    /**
     * Playback position in milliseconds, e.g. an EXTRA_PROGRESS of 90 is stored as 90000.
     */
    private var position = 0L
    private var playbackState = PlaybackStateCompat.STATE_PLAYING
    /**
     * True while the current session and notification are up to date; false makes the next
     * refreshSession rebuild both before pushing state.
     */
    private var isForeground = false
    private val notificationId = 1
    private val channelId = "garbeno"
    private val channelName = "garbeno"

    /**
     * Null before the first startForegroundSession and after release; every use goes through a
     * safe call, so state pushed while it is null is dropped.
     */
    private var mediaSession: MediaSessionCompat? = null

    override fun onCreate() {
        super.onCreate()

        val intentFilter = IntentFilter().apply {
            addAction("ACTION_UPDATE_DATA")
        }
        // Registered here and removed in onDestroy, so updates are only received while the service
        // exists.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(updateReceiver, intentFilter)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(updateReceiver)
        mediaSession?.release()
        super.onDestroy()
    }


    /**
     * Applies a live update to the shown track. Title, body and artwork URL are all required, and
     * if any is missing the whole broadcast is ignored; duration, progress and playing fall back
     * to 0, 0 and paused.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "ACTION_UPDATE_DATA" -> {
                    val title = intent.getStringExtra("EXTRA_TITLE") ?: return
                    val body = intent.getStringExtra("EXTRA_BODY") ?: return
                    val artwork = intent.getStringExtra("EXTRA_ARTWORK") ?: return
                    val duration = intent.getLongExtra("EXTRA_DURATION", 0)
                    val position = intent.getLongExtra("EXTRA_PROGRESS", 0)
                    val playbackState = if (intent.getBooleanExtra("EXTRA_PLAYING", false)) {
                        PlaybackStateCompat.STATE_PLAYING
                    } else {
                        PlaybackStateCompat.STATE_PAUSED
                    }

                    // A new title or body releases the session, which clears isForeground so the
                    // next refreshSession rebuilds the notification with the new text.
                    if (this@PlaybackService.title != title) {
                        release()
                        this@PlaybackService.title = title
                    }

                    if (this@PlaybackService.body != body) {
                        release()
                        this@PlaybackService.body = body
                    }

                    // A new URL drops the cached bitmap so loadArtwork fetches again, while the
                    // same URL keeps it and loadArtwork answers at once.
                    if (this@PlaybackService.artworkUrl != artwork) {
                        this@PlaybackService.artwork = null
                        this@PlaybackService.artworkUrl = artwork
                    }

                    this@PlaybackService.playbackState = playbackState
                    this@PlaybackService.duration = duration
                    this@PlaybackService.position = (position.seconds).inWholeMilliseconds

                    // With a duration of 0 the fields are stored but nothing is shown until a
                    // later update carries a positive duration.
                    if (this@PlaybackService.duration > 0) {
                        loadArtwork { bitmap ->
                            this@PlaybackService.artwork = bitmap
                            refreshSession()
                        }
                    }
                }
            }
        }
    }


    /**
     * Returning null gives media3 controllers no session; controls and the notification run
     * through the MediaSessionCompat instead.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = null


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A START_STICKY restart can deliver a null intent, and then the stored state is left as
        // is and nothing is posted.
        if (intent != null) {
            // Each start begins a new track: the cached bitmap and URL are cleared so artwork is
            // fetched fresh.
            artworkUrl = null
            isForeground = false
            artwork = null

            val title = intent.getStringExtra("EXTRA_TITLE") ?: ""
            val body = intent.getStringExtra("EXTRA_BODY") ?: ""
            // Unlike the receiver, missing text defaults to empty here and a missing artwork URL
            // leaves artworkUrl null.
            val artworkUrl = intent.getStringExtra("EXTRA_ARTWORK")
            val duration = intent.getLongExtra("EXTRA_DURATION", 0)
            val position = intent.getLongExtra("EXTRA_PROGRESS", 0)

            val playbackState = if (intent.getBooleanExtra("EXTRA_PLAYING", false)) {
                PlaybackStateCompat.STATE_PLAYING
            } else {
                PlaybackStateCompat.STATE_PAUSED
            }

            this.title = title
            this.body = body
            if (artworkUrl != null) {
                this.artworkUrl = artworkUrl
            }

            this.playbackState = playbackState
            this.duration = duration
            this.position = (position.seconds).inWholeMilliseconds

            // The notification is posted before artwork loads, so the service enters the
            // foreground at once; the bitmap and playback state follow in onArtworkLoaded.
            startForegroundSession()
            loadArtwork { bitmap ->
                onArtworkLoaded(bitmap)
            }
        }

        return START_STICKY
    }

    /**
     * After pushing the artwork, isForeground is cleared, so the next refreshSession creates a new
     * session in place of this one.
     */
    private fun onArtworkLoaded(bitmap: Bitmap?) {
        artwork = bitmap
        updatePlaybackState()
        isForeground = false
    }

    /**
     * Drops the session without posting anything; the next refreshSession builds a new one.
     */
    private fun release() {
        isForeground = false
        mediaSession?.run {
            release()
            this@PlaybackService.mediaSession = null
        }
    }

    private fun createNotificationChannel() {
        // Create a NotificationChannel only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so this runs on every rebuild
            // without changing the channel.
            val chan = NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(chan)
        }
    }

    /**
     * Replaces any previous session with a new active one and posts the ongoing notification bound
     * to its token, marking the notification as current.
     */
    private fun startForegroundSession() {
        isForeground = true

        mediaSession?.release()
        mediaSession = MediaSessionCompat(this, channelName).apply {
            setCallback(sessionCallback)
            setActive(true)
        }

        createNotificationChannel()

        val style = MediaStyle()
            .setMediaSession(mediaSession?.sessionToken)
            .setShowActionsInCompactView()


        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title ?: "")
            .setContentText(body ?: "")
            .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
            .setStyle(style)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

        // The same notificationId is used on every rebuild, so the new notification replaces the
        // old one instead of adding a second.
        startForeground(notificationId, builder.build())
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {

        override fun onPause() {
            pause()
        }

        override fun onPlay() {
            play()
        }

        // pos arrives in milliseconds, and the broadcast truncates to whole seconds, so a seek to
        // 30500 reports timestamp 30.
        override fun onSeekTo(pos: Long) {
            position = pos
            refreshSession()

            val intent = Intent("MEDIA_SESSION_CALLBACK")
                .putExtra("event", "onSeekTo")
                .putExtra("timestamp", position.milliseconds.inWholeSeconds)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }


    /**
     * Clearing isForeground makes refreshSession rebuild the notification, and the app hears the
     * event through MEDIA_SESSION_CALLBACK.
     */
    private fun play() {
        isForeground = false
        playbackState = PlaybackStateCompat.STATE_PLAYING
        refreshSession()

        val intent = Intent("MEDIA_SESSION_CALLBACK")
            .putExtra("event", "onPlay")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun pause() {
        isForeground = false
        playbackState = PlaybackStateCompat.STATE_PAUSED
        refreshSession()

        val intent = Intent("MEDIA_SESSION_CALLBACK")
            .putExtra("event", "onPause")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }


    /**
     * The rebuild comes first because a freshly created session carries no state;
     * updatePlaybackState then fills it in.
     */
    private fun refreshSession() {
        if (!isForeground) {
            startForegroundSession()
        }
        updatePlaybackState()
    }

    /**
     * Publishes the allowed actions, play state and position at normal speed, then metadata. A
     * duration of 240 gives 240000 ms in metadata, and album art is added only once a bitmap is
     * cached.
     */
    private fun updatePlaybackState() {
        val supportedOperations =
            PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_SEEK_TO

        val playbackStateBuilder =
            PlaybackStateCompat.Builder().setActions(supportedOperations).setState(
                playbackState, position, 1f
            )
        mediaSession?.setPlaybackState(playbackStateBuilder.build())

        val metadata = MediaMetadataCompat.Builder().apply {
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration.seconds.inWholeMilliseconds)

            if (artwork != null) {
                putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
            }
        }

        mediaSession?.setMetadata(metadata.build())
    }

    /**
     * Calls back synchronously when a bitmap is cached; otherwise Glide loads artworkUrl at
     * 512x512 and calls back later with the bitmap, or with null on failure.
     */
    private fun loadArtwork(callback: (Bitmap?) -> Unit) {
        val prefetchedArtwork = artwork

        if (prefetchedArtwork != null) {
            callback(prefetchedArtwork)
            return
        }

        Glide.with(this)
            .asBitmap()
            .load(artworkUrl)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(ArtworkTarget(callback))
    }

    /**
     * Glide target that hands the loaded bitmap to the callback; clearing the load does nothing
     * here.
     */
    class ArtworkTarget(
        private val callback: (Bitmap?) -> Unit
    ) : CustomTarget<Bitmap>(512, 512) {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            deliverArtwork(resource, transition)
        }

        override fun onLoadCleared(placeholder: Drawable?) = Unit

        /**
         * Reporting null lets the caller still push state and rebuild without artwork.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback(null)
            super.onLoadFailed(errorDrawable)
        }

        fun deliverArtwork(resource: Bitmap, transition: Transition<in Bitmap>?) {
            callback(resource)
        }
    }
}
