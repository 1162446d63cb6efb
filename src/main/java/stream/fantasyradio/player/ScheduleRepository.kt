/*
 * Fetches a radio schedule as JSON over HTTP, turns it into RadioSchedule, RadioDay and RadioShow
 * values, and finds the show on air at a given moment. load does the request on the IO dispatcher
 * and hands the body to parse. currentShow matches a London clock time against each show's "time"
 * text through parseRange and parseMins. The object keeps no state between calls.
 */
package stream.fantasyradio.player

import java.net.HttpURLConnection
import java.net.URL
import java.time.DayOfWeek
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ScheduleRepository {
    // Falls back to an empty schedule on any network or parse failure.
    suspend fun load(url: String): RadioSchedule = withContext(Dispatchers.IO) {
        runCatching {
            // A millisecond timestamp makes each URL unique, so caches along the way cannot return
            // an old copy; the separator is "&" when the URL already has a query.
            val requestUrl = url +
                (if (url.contains("?")) "&" else "?") +
                "ts=" +
                System.currentTimeMillis()

            val connection = URL(requestUrl)
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.requestMethod = "GET"
            connection.instanceFollowRedirects = true
            connection.useCaches = false
            connection.setRequestProperty("Cache-Control", "no-cache, no-store")
            connection.setRequestProperty("Pragma", "no-cache")
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) FantasyRadio/2.2")

            try {
                // A non-2xx code throws IllegalStateException, which runCatching turns into the
                // empty default, while the finally block still disconnects.
                check(connection.responseCode in 200..299) {
                    "Schedule HTTP ${connection.responseCode}"
                }
                val raw = connection.inputStream.bufferedReader().use { it.readText() }
                    .removePrefix("\uFEFF")
                parse(raw)
            } finally {
                connection.disconnect()
            }
        }.getOrDefault(RadioSchedule())
    }

    fun parse(raw: String): RadioSchedule {
        val root = JSONObject(raw)
        // A missing "days" array gives an empty schedule rather than an error; entries that are
        // not objects are skipped, and absent string keys become "".
        val days = root.optJSONArray("days") ?: return RadioSchedule()
        return RadioSchedule(
            buildList {
                for (i in 0 until days.length()) {
                    val day = days.optJSONObject(i) ?: continue
                    val shows = day.optJSONArray("shows")
                    add(
                        RadioDay(
                            day = day.optString("day"),
                            shows = buildList {
                                if (shows != null) for (j in 0 until shows.length()) {
                                    val show = shows.optJSONObject(j) ?: continue
                                    add(RadioShow(show.optString("time"), show.optString("show"), show.optString("dj")))
                                }
                            },
                        ),
                    )
                }
            },
        )
    }

    fun currentShow(schedule: RadioSchedule, now: ZonedDateTime = ZonedDateTime.now(ZoneId.of("Europe/London"))): RadioShow? {
        val dayName = dayName(now.dayOfWeek)
        val day = schedule.days.firstOrNull { it.day.equals(dayName, true) }
        // Minutes since midnight, so 14:35 gives 875.
        val minutes = now.hour * 60 + now.minute
        // When ranges overlap, the first listed show wins. Shows with unparseable times never
        // match.
        // In the early hours, a show from the day before whose range runs past midnight is still on air.
        return day?.shows?.firstOrNull { show ->
            val range = parseRange(show.time) ?: return@firstOrNull false
            minutes >= range.first && minutes < range.second
        } ?: schedule.days.firstOrNull { it.day.equals(dayName(now.dayOfWeek.minus(1)), true) }?.shows?.firstOrNull { show ->
            val range = parseRange(show.time) ?: return@firstOrNull false
            // Adding 1440 moves today's time onto yesterday's scale: "23:00-01:00" is 1380 to
            // 1500, and at 00:30 the value 30 + 1440 = 1470 falls inside it.
            minutes + 1440 >= range.first && minutes + 1440 < range.second
        }
    }

    // Parses "HH:MM-HH:MM" into minutes since midnight; an end not after the start wraps past midnight.
    private fun parseRange(value: String): Pair<Int, Int>? {
        // Accepts a hyphen, en dash or em dash; limit 2 splits only at the first one.
        val parts = value.split(Regex("[–—-]"), limit = 2).map { it.trim() }
        if (parts.size != 2) return null
        val start = parseMins(parts[0]) ?: return null
        val end = parseMins(parts[1]) ?: return null
        // Equal times span a full day, so "22:00-22:00" becomes 1320 to 2760.
        return start to if (end <= start) end + 1440 else end
    }

    private fun parseMins(s: String): Int? {
        val p = s.split(":")
        if (p.size != 2) return null
        val h = p[0].toIntOrNull() ?: return null
        val m = p[1].toIntOrNull() ?: return null
        // Hours and minutes are not range-checked, so "25:70" gives 1570.
        return h * 60 + m
    }

    /**
     * Turns MONDAY into "Monday"; Locale.ROOT keeps the lowercasing the same on every device
     * locale.
     */
    private fun dayName(day: DayOfWeek): String =
        day.name.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase() }
}
