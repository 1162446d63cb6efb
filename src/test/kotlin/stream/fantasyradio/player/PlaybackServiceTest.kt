/*
 * Exercises PlaybackService's GO LIVE and sleep timer actions by calling onStartCommand directly.
 * A MediaController is connected first, so the service's session exposes its player. Sleep timing
 * is checked with AppHost.advance, which moves the main looper's clock forward without real
 * waiting.
 */
package stream.fantasyradio.player

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    // Connects a controller as MainActivity does, and returns the player behind the service's session.
    private fun player(): androidx.media3.common.Player {
        val token = SessionToken(host.app, ComponentName(host.app, PlaybackService::class.java))
        // The controller future is not kept; settle lets the connection finish, so
        // service.sessions holds the single session that host.player reads.
        MediaController.Builder(host.app, token).buildAsync()
        host.settle(200)
        return host.player
    }

    private fun send(action: String, minutes: Int? = null) {
        val intent = Intent(host.app, PlaybackService::class.java).setAction(action)
        minutes?.let { intent.putExtra(AppConfig.EXTRA_SLEEP_MINUTES, it) }
        // A fixed startId of 1 is enough, since the service's handling of these two actions does
        // not read it.
        host.service.onStartCommand(intent, 0, 1)
    }

    @Test
    fun goLiveSetsTheStreamAndPlays() {
        val player = player()
        assertFalse(player.playWhenReady)
        send(AppConfig.ACTION_GO_LIVE)
        assertEquals(AppConfig.STREAM_URL, player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.playWhenReady)
    }

    @Test
    fun sleepTimerStopsPlaybackWhenTheTimeIsUp() {
        val player = player()
        send(AppConfig.ACTION_GO_LIVE)
        send(AppConfig.ACTION_SET_SLEEP, 15)
        // At 899000 ms, one second short of 15 minutes, playback must still be wanted. The next
        // second reaches 900000 ms, when the posted runnable pauses the player.
        host.advance(15 * 60_000L - 1_000)
        assertTrue(player.playWhenReady)
        host.advance(1_000)
        assertFalse(player.playWhenReady)
    }

    @Test
    fun sleepZeroCancelsThePendingTimer() {
        val player = player()
        send(AppConfig.ACTION_GO_LIVE)
        send(AppConfig.ACTION_SET_SLEEP, 15)
        // Zero removes the pending runnable and posts none, so even 16 minutes later the player
        // keeps playing.
        send(AppConfig.ACTION_SET_SLEEP, 0)
        host.advance(16 * 60_000L)
        assertTrue(player.playWhenReady)
    }
}
