/*
 * Drives the app's navigation drawer and its Schedule and About pages through AppHost, which
 * starts MainActivity with a cached config built from the pairs given to open and reads the texts
 * on screen. Each test opens the drawer by tapping ☰. It then checks which entries show for the
 * config's flags and URLs, and which intents the app asks the system to open. The schedule test
 * serves its JSON from a local HTTP server, stopped in a finally block. It takes its day names
 * from the current London date, so the page's own choice of today can be checked.
 */
package stream.fantasyradio.player

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /**
     * Reads the data URI of the most recent intent the app asked the system to open; with none
     * opened, last() throws and the test fails.
     */
    private fun lastOpened() = host.openedActivities.last().data.toString()

    @Test
    fun drawerListsLinksByFlagAndUrlAndEmailOpensMailto() {
        // show_chat is false, which is why the chat entry must be missing below.
        host.open("facebook_url" to "https://fb.example/owl", "x_url" to "https://x.example/owl", "email" to "hi@owl.example",
            "privacy_url" to "https://owl.example/privacy", "show_chat" to false).tap("☰")
        val texts = host.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("▶  Player", "▦  Schedule", "ⓘ  About", "🌐  Website",
            "☕  Buy us a coffee", "f   Facebook", "𝕏   X / Twitter", "✉   Email", "🔒  Privacy")))
        assertFalse("💬  Fantasy BlaB!" in texts)
        host.tap("✉   Email")
        assertEquals("mailto:hi@owl.example", lastOpened())
    }

    @Test
    fun scheduleEntryAndLinksHideWithoutTheirFlagOrUrl() {
        // A support URL of a single space counts as absent, and so does a Facebook URL whose show
        // flag is false. Website still shows with no website URL given.
        host.open("show_schedule" to false, "support_url" to " ", "facebook_url" to "https://fb.example/owl", "show_facebook" to false).tap("☰")
        val texts = host.texts()
        assertTrue(texts.toString(), "🌐  Website" in texts)
        for (hidden in listOf("▦  Schedule", "☕  Buy us a coffee", "f   Facebook", "🔒  Privacy")) assertFalse(hidden, hidden in texts)
    }

    @Test
    fun settingsSwitchesSaveTheirPreferencesAndTakeEffect() {
        // No cached config is written and the splash is left on, so 1700 ms of app time pass to
        // let the splash give way before the drawer is opened.
        host.start().advance(1_700).tap("☰")
        assertTrue("Dark colours enabled" in host.texts())
        host.toggle("Light mode").toggle("Startup splash screen").toggle("Show custom backgrounds")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Light colours enabled", "Skipped on startup", "Always use standard app colours")))
        val prefs = host.prefs("fantasy_radio_v22")
        // Each getBoolean default is the opposite of the expected value (false for light_mode,
        // true for the others), so a preference that was never written fails the check.
        assertEquals(listOf(true, false, false), listOf("light_mode", "splash_enabled", "custom_backgrounds").map { prefs.getBoolean(it, !it.startsWith("light")) })
        // Restarting with the splash now stored as off must land straight on the player page.
        host.start()
        assertTrue(host.texts().toString(), "NOW PLAYING" in host.texts())
    }

    @Test
    fun schedulePageSelectsTodaySwitchesDaysAndGoesBack() {
        // Tomorrow's day is listed first in the served JSON, so the page cannot pass by picking
        // the first day; the assertion expects today's name twice on the page.
        val today = LocalDate.now(ZoneId.of("Europe/London")).dayOfWeek
        val (name, tomorrow) = listOf(today, today.plus(1)).map { it.getDisplayName(TextStyle.FULL, Locale.UK) }
        val station = AppHost.serve(mapOf("/schedule.json" to """{"days":[
            {"day":"$tomorrow","shows":[{"time":"09:00-10:00","show":"Tomorrow Show","dj":"Bo"}]},
            {"day":"$name","shows":[{"time":"00:00-00:00","show":"Owl Hour","dj":"Ana"}]}]}""".toByteArray()))
        try {
            // await polls in real time until the served schedule's show is on screen, so the
            // schedule has loaded before its page is opened.
            host.open("schedule_url" to "${station.second}/schedule.json").await("Owl Hour").tap("☰").tap("▦  Schedule")
            assertEquals(host.texts().toString(), 2, host.texts().count { it == name })
            assertTrue("Owl Hour" in host.texts() && "Tomorrow Show" !in host.texts())
            host.tap(tomorrow)
            assertTrue(host.texts().toString(), "Tomorrow Show" in host.texts() && "Owl Hour" !in host.texts())
            // Going back from the schedule page must return to the player page.
            host.tap("‹")
            assertTrue(host.texts().toString(), "NOW PLAYING" in host.texts())
        } finally {
            station.first.stop(0)
        }
    }

    @Test
    fun schedulePageWithoutDaysSaysUnavailable() {
        // open() writes no schedule_url, so the page has no days to show.
        host.open().tap("☰").tap("▦  Schedule")
        assertTrue(host.texts().toString(), "Schedule unavailable right now." in host.texts())
    }

    @Test
    fun aboutPageShowsItsTextsAndOpensTheWebsiteAndPrivacyPolicy() {
        host.open("website_url" to "https://owl.example/", "privacy_url" to "https://owl.example/privacy").tap("☰").tap("ⓘ  About")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Fantasy Radio Android", "Version 2.2.0")))
        host.tap("Open Website")
        assertEquals("https://owl.example/", lastOpened())
        host.tap("Privacy Policy")
        assertEquals("https://owl.example/privacy", lastOpened())
    }

    @Test
    fun aboutPageHasNoPrivacyPolicyWithoutItsUrl() {
        host.open().tap("☰").tap("ⓘ  About")
        // shows scrolls the page down and then back up before answering, so this proves the link
        // is absent from the whole page and not merely off screen.
        assertFalse(host.shows("Privacy Policy"))
    }
}
