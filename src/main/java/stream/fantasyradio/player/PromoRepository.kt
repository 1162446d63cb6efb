/*
 * Fetches a JSON promo feed over HTTP and turns it into a PromoConfig with a rotation interval and
 * a list of ads. If the fetch or parse fails, it returns a fixed built-in config instead. load
 * runs on the IO dispatcher, adds a timestamp to the query, requires a 2xx status and a non-blank
 * body, clamps the rotation seconds and keeps only ads that have a link.
 */
package stream.fantasyradio.player

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PromoRepository {
    /**
     * Built-in config that load returns on any failure: a 30-second rotation and three ads, each
     * with an empty image string.
     */
    fun fallbackConfig(): PromoConfig {
        return PromoConfig(
            rotateSeconds = 30,
            ads = listOf(
                PromoAd("FALLEN MOUSE", "Angel, Hell, demonic rats and an unreasonable amount of cheese.", "", "https://book.example/"),
                PromoAd("Mara Fellwood", "Books, worlds and trouble.", "", "https://author.example/"),
                PromoAd("Fantasy BlaB!", "Join the chat while you listen.", "", "https://radio.example/chat/")
            )
        )
    }

    suspend fun load(url: String): PromoConfig = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            try {
                // Adds a timestamp parameter so each request URL differs: "feed.json" becomes
                // "feed.json?ts=<millis>", while "feed.json?v=1" gets "&ts=<millis>".
                val cacheBustedUrl = url + (if (url.contains("?")) "&" else "?") + "ts=${System.currentTimeMillis()}"
                val requestUrl = URL(cacheBustedUrl)
                connection = (requestUrl.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000
                    readTimeout = 8000
                    requestMethod = "GET"
                    instanceFollowRedirects = true
                    useCaches = false
                    setRequestProperty("Accept", "application/json,text/plain,*/*")
                    setRequestProperty("Cache-Control", "no-cache, no-store")
                    setRequestProperty("Pragma", "no-cache")
                    setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) FantasyRadio/2.2")
                }

                // Any status outside 200 to 299 throws here, which ends in the fallback config.
                if (connection.responseCode !in 200..299) {
                    throw IllegalStateException("Promo HTTP ${connection.responseCode}")
                }

                // Strip a leading UTF-8 byte order mark before parsing
                val body = connection.inputStream.bufferedReader().use { it.readText() }.removePrefix("\uFEFF").trim()
                if (body.isBlank()) throw IllegalStateException("Promo feed empty")

                val root = JSONObject(body)
                // A missing or non-numeric value gives 60, and the result is clamped, so 2 becomes
                // 5 and 7200 becomes 3600.
                val rotateSeconds = root.optInt("rotate_seconds", 60).coerceIn(5, 3600)
                val adsArray = root.optJSONArray("ads")
                val ads = mutableListOf<PromoAd>()

                if (adsArray != null) {
                    for (index in 0 until adsArray.length()) {
                        // Entries that are not objects or have a blank link are skipped; missing
                        // fields become empty text, and a missing title becomes a fixed name.
                        val item = adsArray.optJSONObject(index) ?: continue
                        val link = item.optString("link").trim()
                        if (link.isBlank()) continue
                        ads.add(PromoAd(
                            title = item.optString("title", "Fantasy Radio").trim(),
                            subtitle = item.optString("subtitle", "").trim(),
                            image = item.optString("image", "").trim(),
                            link = link
                        ))
                    }
                }

                if (ads.isEmpty()) throw IllegalStateException("No valid promos")
                PromoConfig(rotateSeconds, ads)
            } finally {
                connection?.disconnect()
            }
        } catch (_: Throwable) {
            // Any failure, including a missing "ads" array or no usable entries, returns
            // fallbackConfig to the caller instead of an exception.
            fallbackConfig()
        }
    }
}
