/*
 * Runs PromoRepository.load against a local server that serves one fixed JSON body per path,
 * blocking on each suspend call. It checks how rotate_seconds defaults and clamps, which ad
 * entries survive parsing, and that failures give the fallback config.
 */
package stream.fantasyradio.player

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoRepositoryTest {
    private val ad = """{"title":" Owl Books ","subtitle":"Read","link":"https://owl.example/"}"""
    private val station = AppHost.serve(mapOf(
        "/absent.json" to """{"ads":[$ad]}""",
        "/low.json" to """{"rotate_seconds":2,"ads":[$ad]}""",
        "/high.json" to """{"rotate_seconds":7200,"ads":[$ad]}""",
        "/mixed.json" to """{"ads":[1,{"title":"No link","link":" "},$ad]}""",
        "/empty.json" to "",
        "/unusable.json" to """{"ads":[{"title":"No link"}]}""",
    ).mapValues { it.value.toByteArray() })

    @After
    fun stop() = station.first.stop(0)

    private fun load(path: String) = runBlocking { PromoRepository.load(station.second + path) }

    @Test
    fun rotateSecondsDefaultsTo60AndClampsTo5Through3600() {
        assertEquals(60, load("/absent.json").rotateSeconds)
        assertEquals(5, load("/low.json").rotateSeconds)
        assertEquals(3600, load("/high.json").rotateSeconds)
    }

    @Test
    fun blankLinksAndNonObjectsAreSkipped() {
        // The title's surrounding spaces are trimmed. The bare number and the entry with a blank
        // link are dropped, leaving one ad.
        assertEquals(listOf(PromoAd("Owl Books", "Read", "", "https://owl.example/")), load("/mixed.json").ads)
    }

    @Test
    fun emptyBodyNoUsableAdOrHttpErrorGiveTheFallback() {
        val fallback = PromoRepository.fallbackConfig()
        assertEquals(fallback, load("/empty.json"))
        assertEquals(fallback, load("/unusable.json"))
        // /missing.json is not among the served paths, so the server answers 404.
        assertEquals(fallback, load("/missing.json"))
    }
}
