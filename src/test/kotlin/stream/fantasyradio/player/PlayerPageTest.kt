/*
 * Tests the player page's controls against the real PlaybackService bound through AppHost. Play
 * and volume act on the controller's player. GO LIVE and the sleep timer travel as service intents
 * that AppHost records and forwards. Share, notice and website links surface as activities the app
 * asks to open. Configs are supplied as cached JSON through open, so each test sets only the keys
 * it checks.
 */
package stream.fantasyradio.player

import android.content.ComponentName
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerPageTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun playMakesTheControllerPlayAndAnUnreachableStreamShowsConnectionLost() {
        // The stream is not reachable in the test, so after play the page must end on the
        // connection-lost line; await polls for it for up to 10 s of real time.
        host.open().tap("▶")
        assertTrue(host.player.playWhenReady)
        host.await("CONNECTION LOST · RECONNECTING…")
        assertTrue(host.texts().toString(), "CONNECTION LOST · RECONNECTING…" in host.texts())
    }

    @Test
    fun statusIsConnectingBeforeTheControllerConnects() {
        // Declaring the service unbindable keeps the controller from ever connecting, so the page
        // stays on its connecting status.
        shadowOf(host.app).declareComponentUnbindable(ComponentName(host.app, PlaybackService::class.java))
        host.open()
        assertTrue(host.texts().toString(), "CONNECTING…" in host.texts())
    }

    @Test
    fun volumeSliderSetsTheControllerAndIsKeptForTheNextController() {
        // volume taps the slider's track at half its width inside the thumb insets; the 0.03
        // tolerance allows for the touch landing slightly off the exact half.
        host.open().volume(0.5f)
        val volume = host.player.volume
        assertEquals(0.5f, volume, 0.03f)
        assertTrue(host.texts().toString(), "${(volume * 100).toInt()}%" in host.texts())
        assertEquals(volume, host.prefs("fantasy_radio_v22").getFloat("volume", -1f))
        // The player's volume is changed behind the page's back, so the restart must apply the
        // value stored in preferences rather than keep the player's own.
        host.player.volume = 1f
        host.start()
        assertEquals(volume, host.player.volume)
    }

    @Test
    fun storedVolumeOutsideTheRangeIsClamped() {
        host.prefs("fantasy_radio_v22").edit().putFloat("volume", -0.5f).commit()
        // A stored -0.5 must come out as 0 in both the label and the player.
        host.open()
        assertTrue(host.texts().toString(), "0%" in host.texts())
        assertEquals(0f, host.player.volume)
    }

    @Test
    fun goLiveHandsTheActionToThePlaybackService() {
        // The tap goes out through startService; AppHost forwards the recorded intent to the
        // service, which sets the stream again and plays.
        host.open().tap("↻ GO LIVE")
        assertTrue(host.serviceIntents.any { it.action == AppConfig.ACTION_GO_LIVE })
        assertTrue(host.player.playWhenReady)
    }

    @Test
    fun sleepTimerSendsTheChosenMinutesAndOffSendsZero() {
        host.open().tap("☾ SLEEP")
        assertTrue(host.texts().toString(), "Set sleep timer" in host.texts())
        host.tap("Stop playback after 15 minutes")
        assertEquals(15, sleepSent())
        assertTrue(host.texts().toString(), "☾ 15m" in host.texts())
        // The button label now carries the minutes. Choosing Off sends 0, which cancels the
        // service's timer and brings back the plain label.
        host.tap("☾ 15m").tap("Off")
        assertEquals(0, sleepSent())
        assertTrue(host.texts().toString(), "☾ SLEEP" in host.texts())
    }

    /**
     * Reads the minutes from the latest sleep intent, or -1 if the extra is missing, so a missing
     * extra cannot pass as 0.
     */
    private fun sleepSent() =
        host.serviceIntents.last { it.action == AppConfig.ACTION_SET_SLEEP }.getIntExtra(AppConfig.EXTRA_SLEEP_MINUTES, -1)

    @Test
    fun shareOffersTheStationInAChooser() {
        // The chooser title is checked as fixed text, while the shared text must combine the
        // station name and the website URL.
        host.open("station_name" to "Owl FM", "website_url" to "https://owl.example/").tap("↗ SHARE")
        val chooser = host.openedActivities.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Fantasy Radio", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Listen to Owl FM: https://owl.example/", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stationNoticeShowsItsLabelAndOpensItsLink() {
        host.open("announcement_enabled" to true, "announcement_text" to "Road works tonight",
            "announcement_link" to "https://owl.example/news", "announcement_button" to "READ").tap("Road works tonight")
        assertTrue(host.texts().toString(), "READ" in host.texts())
        assertEquals("https://owl.example/news", host.openedActivities.last().data.toString())
    }

    @Test
    fun noticeWithoutLinkHasNoLabelAndWithoutTextNoCard() {
        // With no link, the card shows no button label and tapping its text opens nothing. The
        // second open restarts the app with blank text, and shows, which scrolls both ways, must
        // then find no card at all.
        host.open("announcement_enabled" to true, "announcement_text" to "Road works tonight").tap("Road works tonight")
        assertFalse(host.texts().toString(), "OPEN" in host.texts())
        assertTrue(host.openedActivities.isEmpty())
        host.open("announcement_enabled" to true, "announcement_text" to " ", "announcement_link" to "https://owl.example/news")
        assertFalse(host.shows("STATION NOTICE"))
    }

    @Test
    fun visitWebsiteOpensTheWebsiteUrl() {
        // The button text checked here is fixed and does not follow website_url.
        host.open("website_url" to "https://owl.example/").tap("VISIT SAMPLESTATION.EXAMPLE")
        assertEquals(Intent.ACTION_VIEW, host.openedActivities.last().action)
        assertEquals("https://owl.example/", host.openedActivities.last().data.toString())
    }
}
