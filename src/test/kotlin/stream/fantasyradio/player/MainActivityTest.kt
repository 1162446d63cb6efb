/*
 * Checks what MainActivity shows at start. With the splash on, the splash and its default tagline
 * show first, and after 1700 ms of app time the player page shows with one of the known status
 * lines. With splash_enabled stored as false, the player page shows at once.
 */
package stream.fantasyradio.player

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = AppHost()

    @After
    fun close() = host.close()
    /**
     * The player page shows one of these lines depending on its connection state; the first test
     * only needs some status to be present.
     */
    private val statusLines = setOf("CONNECTING…", "CONNECTION LOST · RECONNECTING…", "BUFFERING…", "LIVE · PLAYING", "READY TO PLAY")

    @Test
    fun startShowsTheSplashThenThePlayerPage() {
        host.start()
        assertTrue(host.texts().toString(), "CRANK UP THE VOLUME" in host.texts())
        assertFalse("NOW PLAYING" in host.texts())
        host.advance(1_700)
        val texts = host.texts()
        assertTrue(texts.toString(), "NOW PLAYING" in texts)
        assertTrue(texts.toString(), texts.any { it in statusLines })
    }

    @Test
    fun startWithTheSplashOffShowsThePlayerPageAtOnce() {
        host.prefs("fantasy_radio_v22").edit().putBoolean("splash_enabled", false).commit()
        host.start()
        assertTrue(host.texts().toString(), "NOW PLAYING" in host.texts())
    }
}
