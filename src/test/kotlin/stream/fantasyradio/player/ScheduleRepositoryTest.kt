/*
 * Tests ScheduleRepository under Robolectric in three ways. currentShow is checked against a fixed
 * Monday schedule in London time, parse against JSON with stray entries, and load against a local
 * server that serves nothing.
 */
package stream.fantasyradio.player

import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleRepositoryTest {
    /**
     * The entries cover an unparseable time and a range that runs past midnight. Two ranges use en
     * and em dashes, and they overlap from 10:30 to 11:00.
     */
    private val monday = RadioDay("MONDAY", listOf(
        RadioShow("noon", "Unparseable", "A"),
        RadioShow("23:00-01:00", "Late", "B"),
        RadioShow("10:00–11:00", "En dash", "C"),
        RadioShow("10:30—12:00", "Em dash", "D"),
    ))
    private val schedule = RadioSchedule(listOf(monday))

    // 14 December 2026 is a Monday.
    private fun at(day: Int, hour: Int, minute: Int) =
        ScheduleRepository.currentShow(schedule, ZonedDateTime.of(2026, 12, day, hour, minute, 0, 0, ZoneId.of("Europe/London")))?.show

    @Test
    fun currentShowMatchesRangesAndDashesWithTheFirstListedWinning() {
        assertEquals("Late", at(14, 23, 30))
        assertEquals("En dash", at(14, 10, 15))
        // At 10:45 both dash ranges match, and the earlier-listed En dash wins.
        assertEquals("En dash", at(14, 10, 45))
        assertEquals("Em dash", at(14, 11, 30))
        assertNull(at(14, 12, 30))
        // Monday's 23:00-01:00 is still on air early on Tuesday, which the schedule does not list.
        assertEquals("Late", at(15, 0, 30))
        // At 01:00 the late show is no longer on air, so a range's end is exclusive.
        assertNull(at(15, 1, 0))
    }

    @Test
    fun currentShowIsNullWithoutThatDay() {
        // Tuesday 10:15 gives null because only Monday is listed and Monday's late show has ended.
        assertNull(at(15, 10, 15))
    }

    @Test
    fun parseSkipsEntriesThatAreNotObjects() {
        // The number 1 in days and the string "x" in shows are dropped, and the day name stays as
        // written.
        val parsed = ScheduleRepository.parse(
            """{"days":[1,{"day":"Monday","shows":["x",{"time":"01:00-02:00","show":"S","dj":"D"}]}]}""")
        assertEquals(RadioSchedule(listOf(RadioDay("Monday", listOf(RadioShow("01:00-02:00", "S", "D"))))), parsed)
    }

    @Test
    fun loadGivesAnEmptyScheduleOnAnHttpError() = runBlocking {
        val (server, base) = AppHost.serve(emptyMap())
        try {
            assertEquals(RadioSchedule(), ScheduleRepository.load("$base/schedule.json"))
        } finally {
            // The server is stopped in finally, so it goes down even when the assertion fails.
            server.stop(0)
        }
    }
}
