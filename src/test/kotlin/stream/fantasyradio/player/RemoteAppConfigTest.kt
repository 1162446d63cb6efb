/*
 * Plain JVM tests, run without Robolectric, of RemoteAppConfig's background date window and its
 * revision URL. Each case copies one config that is enabled, has an image and has a bounded
 * window, then changes a single field.
 */
package stream.fantasyradio.player

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteAppConfigTest {
    private val window = RemoteAppConfig(backgroundEnabled = true, backgroundImage = "bg.png", backgroundFrom = "2026-12-10", backgroundUntil = "2026-12-20")

    @Test
    fun backgroundIsActiveFromItsFirstToItsLastDay() {
        // Both bounds are inclusive: the first and last days are active, while the day before and
        // the day after are not.
        assertTrue(window.backgroundActive(LocalDate.parse("2026-12-10")))
        assertTrue(window.backgroundActive(LocalDate.parse("2026-12-20")))
        assertFalse(window.backgroundActive(LocalDate.parse("2026-12-09")))
        assertFalse(window.backgroundActive(LocalDate.parse("2026-12-21")))
    }

    @Test
    fun unparseableBoundsLeaveTheWindowOpen() {
        // Bounds that are not ISO dates are treated as no bound, so dates far in the past and
        // future both pass.
        val open = window.copy(backgroundFrom = "soon", backgroundUntil = "20/12/2026")
        assertTrue(open.backgroundActive(LocalDate.parse("2000-01-01")))
        assertTrue(open.backgroundActive(LocalDate.parse("2100-01-01")))
    }

    @Test
    fun backgroundIsInactiveWhenDisabledOrWithoutImage() {
        assertFalse(window.copy(backgroundEnabled = false).backgroundActive(LocalDate.parse("2026-12-15")))
        assertFalse(window.copy(backgroundImage = " ").backgroundActive(LocalDate.parse("2026-12-15")))
    }

    @Test
    fun revisionIsAppendedAsAQueryParameter() {
        // The revision is added with ? when the image URL has no query and with & when it has one.
        // An empty image gives an empty URL with no revision.
        assertEquals("bg.png?v=3", window.copy(backgroundRevision = 3).backgroundUrlWithRevision())
        assertEquals("bg.png?s=1&v=3", window.copy(backgroundImage = "bg.png?s=1", backgroundRevision = 3).backgroundUrlWithRevision())
        assertEquals("", window.copy(backgroundImage = "").backgroundUrlWithRevision())
    }
}
