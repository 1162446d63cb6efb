package stream.fantasyradio.player

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Plays the live stream for MainActivity's MediaController, and takes the GO LIVE and sleep timer
 * actions that the app sends with startService.
 */
class PlaybackService : MediaSessionService() {

    private var player: ExoPlayer? = null
    private var session: MediaSession? = null
    private val handler = Handler(Looper.getMainLooper())
    private val sleepTimer = Runnable { player?.pause() }

    override fun onCreate() {
        super.onCreate()
        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.setMediaItem(MediaItem.fromUri(AppConfig.STREAM_URL))
        exoPlayer.prepare()
        player = exoPlayer
        session = MediaSession.Builder(this, exoPlayer).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // Sets the stream again, so a stalled or stale connection is replaced by the live edge.
            AppConfig.ACTION_GO_LIVE -> player?.run {
                setMediaItem(MediaItem.fromUri(AppConfig.STREAM_URL))
                prepare()
                play()
            }
            // A positive value (re)starts the timer; 0 cancels a pending one.
            AppConfig.ACTION_SET_SLEEP -> {
                val minutes = intent.getIntExtra(AppConfig.EXTRA_SLEEP_MINUTES, 0)
                handler.removeCallbacks(sleepTimer)
                if (minutes > 0) handler.postDelayed(sleepTimer, minutes * 60_000L)
            }
            else -> return super.onStartCommand(intent, flags, startId)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(sleepTimer)
        session?.release()
        player?.release()
        session = null
        player = null
        super.onDestroy()
    }
}
