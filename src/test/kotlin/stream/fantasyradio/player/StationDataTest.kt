/*
 * Runs the app through AppHost against a local server that serves a schedule, an ad list and a
 * small PNG, and checks what reaches the screen. Each test seeds config with open, or starts
 * without it. It then drives the app's clock with advance, settle or await before reading texts or
 * shows. The schedule is built from today's weekday in London, so its show is on air on whatever
 * day the tests run. close stops both the app and the server after every test.
 */
package stream.fantasyradio.player

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationDataTest {
    private val host = AppHost()
    private val today = LocalDate.now(ZoneId.of("Europe/London")).dayOfWeek
    /**
     * A 4x4 RGB image encoded as PNG bytes, served as both the logo and the background.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Tomorrow has a 09:00-10:00 show, and today's 00:00-00:00 range is expected to be on air at
     * any hour, as servedScheduleShowsTheShowOnAir asserts.
     */
    private val station = AppHost.serve(mapOf(
        "/schedule.json" to """{"days":[{"day":"${today.plus(1).getDisplayName(TextStyle.FULL, Locale.UK)}","shows":[{"time":"09:00-10:00","show":"Tomorrow Show","dj":"Bo"}]},
            {"day":"${today.getDisplayName(TextStyle.FULL, Locale.UK)}","shows":[{"time":"00:00-00:00","show":"Owl Hour","dj":"Ana"}]}]}""".toByteArray(),
        "/ads.json" to """{"rotate_seconds":5,"ads":[{"title":"Owl Books","link":"https://owl.example/books"},
            {"title":"Owl Tours","link":"https://owl.example/tours"}]}""".toByteArray(),
        "/logo.png" to png,
    ))
    private val base = station.second

    @After
    fun close() {
        host.close()
        station.first.stop(0)
    }

    @Test
    fun withoutCacheOrNetworkTheDefaultsShow() {
        // With no cached config and no served URLs, the menu shows the defaults.
        host.start().advance(1_700).tap("☰")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("SAMPLE STATION", "CRANK UP THE VOLUME")))
    }

    @Test
    fun cachedConfigReachesTheScreenAndIsReloadedEveryRefreshSeconds() {
        host.open("station_name" to "Owl FM", "tagline" to "OWL NIGHTS", "refresh_seconds" to 60).tap("☰")
        assertTrue(host.texts().toString(), "OWL FM" in host.texts())
        host.cacheConfig(AppHost.json("tagline" to "OWL MORNINGS"))
        // refresh_seconds is 60, so advancing 60 000 ms should load the newly cached tagline.
        host.advance(60_000).await("OWL MORNINGS")
        assertTrue(host.texts().toString(), "OWL MORNINGS" in host.texts())
    }

    @Test
    fun servedScheduleShowsTheShowOnAir() {
        host.open("schedule_url" to "$base/schedule.json").await("Owl Hour")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Owl Hour", "with Ana")))
    }

    @Test
    fun captionShowsWithTheBackgroundAndGoesWhenTheSwitchIsOff() {
        host.open("background_enabled" to true, "background_image" to "$base/logo.png", "background_caption" to "In memory of Owl")
        assertTrue(host.shows("In memory of Owl"))
        host.tap("☰").toggle("Show custom backgrounds").tap("✕")
        assertFalse(host.shows("In memory of Owl"))
    }

    @Test
    fun promoStripRotatesServedAdsAndOpensTheirLinks() {
        host.open("ads_url" to "$base/ads.json").await("Owl Books")
        // rotate_seconds is 5, so five seconds on, the first ad has rotated out.
        host.advance(5_000)
        assertFalse(host.texts().toString(), "Owl Books" in host.texts())
        host.tap("Owl Tours")
        assertEquals("https://owl.example/tours", host.openedActivities.last().data.toString())
    }

    @Test
    fun servedLogoReplacesTheTextFallbackAndA404KeepsIt() {
        host.open("logo_url" to "$base/logo.png").await("SKYLINE WAVES", present = false)
        assertFalse(host.texts().toString(), "SKYLINE WAVES" in host.texts())
        // missing.png is not in the served map, so the request fails and the text fallback stays.
        host.open("logo_url" to "$base/missing.png").settle(1_000)
        assertTrue(host.texts().toString(), "SKYLINE WAVES" in host.texts())
    }
}
