/*
 * Tests RemoteConfigRepository's parsing, cache loading and download. parse fills absent keys with
 * defaults, trims strings and clamps numbers to their ranges. load returns a default
 * RemoteAppConfig when the cached JSON cannot be parsed. download appends a numeric ts query
 * parameter, strips a leading byte order mark and throws on an HTTP error status.
 */
package stream.fantasyradio.player

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigRepositoryTest {
    @Test
    fun parseKeepsFallbacksForAbsentKeysTrimsAndReadsEmailAndBackgroundImage() {
        // Only four keys are given; the remaining assertions check the defaults that parse keeps
        // for the absent ones.
        val config = RemoteConfigRepository.parse(
            """{"station_name":"  Owl FM ","email":" hi@owl.example ","background_image":" https://owl.example/bg.png ","show_chat":false}""")
        assertEquals("Owl FM", config.stationName)
        assertEquals("hi@owl.example", config.email)
        assertEquals("https://owl.example/bg.png", config.backgroundImage)
        assertFalse(config.showChat)
        assertEquals("CRANK UP THE VOLUME", config.tagline)
        assertTrue(config.showSchedule)
        assertFalse(config.announcementEnabled)
        assertEquals("OPEN", config.announcementButton)
        assertEquals(0.58f, config.backgroundOverlayDark)
        assertEquals(300, config.refreshSeconds)
    }

    @Test
    fun parseClampsOverlaysRefreshAndRevision() {
        val low = RemoteConfigRepository.parse(
            """{"background_overlay_dark":1.2,"background_overlay_light":-0.1,"refresh_seconds":10,"background_revision":0}""")
        assertEquals(0.9f, low.backgroundOverlayDark)
        assertEquals(0f, low.backgroundOverlayLight)
        assertEquals(60, low.refreshSeconds)
        assertEquals(1, low.backgroundRevision)
        assertEquals(3600, RemoteConfigRepository.parse("""{"refresh_seconds":99999}""").refreshSeconds)
    }

    @Test
    fun aCacheThatFailsToParseGivesTheDefaults() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The broken cache is written under the same preferences name and key that
        // AppHost.cacheConfig uses.
        app.getSharedPreferences("fantasy_radio_remote_config", 0).edit().putString("cached_json", "{not json").commit()
        assertEquals(RemoteAppConfig(), RemoteConfigRepository.load(app))
    }

    @Test
    fun downloadAddsTsStripsTheBomAndThrowsOnAnErrorStatus() {
        val requests = mutableListOf<String>()
        // The body starts with U+FEFF, which download must remove before returning the text.
        val (server, base) = AppHost.serve(mapOf("/config.json" to "\uFEFF{\"a\":1}".toByteArray()), requests)
        try {
            assertEquals("{\"a\":1}", RemoteConfigRepository.download("$base/config.json"))
            RemoteConfigRepository.download("$base/config.json?v=2")
            assertTrue(requests[0], requests[0].matches(Regex("/config.json\\?ts=\\d+")))
            // When the URL already has a query, ts is joined after it with &.
            assertTrue(requests[1], requests[1].matches(Regex("/config.json\\?v=2&ts=\\d+")))
            try {
                // A 404 must raise IllegalStateException; any other exception, or none, fails the
                // test.
                RemoteConfigRepository.download("$base/missing.json")
                fail("a 404 must throw")
            } catch (expected: IllegalStateException) {
            }
        } finally {
            server.stop(0)
        }
    }
}
