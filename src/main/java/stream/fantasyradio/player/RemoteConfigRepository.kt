/*
 * Fetches a JSON app configuration over HTTP and maps it into a RemoteAppConfig, falling back to
 * the last good response kept in SharedPreferences or to built-in defaults. load runs the whole
 * flow on the IO dispatcher. download supplies the raw text, parse maps it, and only text that
 * parses is written to the cache. Exceptions from download and parse are caught with runCatching,
 * so an outage or bad JSON yields an older or default config instead of an error.
 */
package stream.fantasyradio.player

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * SharedPreferences file and key that hold the last raw JSON text that parsed successfully.
 */
private const val CONFIG_PREFS = "fantasy_radio_remote_config"

private const val CONFIG_CACHE_KEY = "cached_json"

object RemoteConfigRepository {
    /**
     * Used when neither the network nor the cache yields a config that parses.
     */
    internal fun defaults(): RemoteAppConfig = RemoteAppConfig()

    suspend fun load(context: Context): RemoteAppConfig = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
        // A connection failure or non-2xx status becomes null here, so control falls through to
        // the cached copy.
        val fresh = runCatching { download("https://samplestation.example/apkcontrols/appconfig.json") }.getOrNull()
        val parsed = fresh?.let { runCatching { parse(it) }.getOrNull() }
        if (parsed != null) {
            // The raw text is cached once it parses, so the next offline start reads this same
            // response and a malformed one never replaces the good copy.
            prefs.edit().putString(CONFIG_CACHE_KEY, fresh).apply()
            parsed
        } else {
            // A missing or blank cache gives defaults. A cached string that no longer parses also
            // gives defaults and is left in place.
            val cached = prefs.getString(CONFIG_CACHE_KEY, null)
            if (cached.isNullOrBlank()) defaults() else runCatching { parse(cached) }.getOrDefault(defaults())
        }
    }

    /**
     * Adds a ts query parameter, joined with & when the URL already has a query: "a.json?v=2"
     * becomes "a.json?v=2&ts=<millis>". A status outside 200..299 throws, and load treats that as
     * no fresh copy.
     */
    internal fun download(baseUrl: String): String {
        // Timestamp query parameter bypasses caches in addition to the no-cache headers.
        val separator = if ("?" in baseUrl) "&" else "?"
        val url = URL("$baseUrl${separator}ts=${System.currentTimeMillis()}")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 8_000
            readTimeout = 8_000
            requestMethod = "GET"
            instanceFollowRedirects = true
            useCaches = false
            setRequestProperty("Accept", "application/json,text/plain,*/*")
            setRequestProperty("Cache-Control", "no-cache, no-store")
            setRequestProperty("Pragma", "no-cache")
            setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) SampleStation/2.2")
        }
        try {
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("Config HTTP ${connection.responseCode}")
            }
            // A leading byte-order mark is stripped and whitespace trimmed so JSONObject sees the
            // opening brace first.
            return connection.inputStream.bufferedReader().use { it.readText() }.removePrefix("\uFEFF").trim()
        } finally {
            // Runs on success and on the status exception alike, so each call releases its
            // connection.
            connection.disconnect()
        }
    }

    /**
     * JSONObject throws on malformed text, which load catches. Each missing key falls back to the
     * value given beside it.
     */
    internal fun parse(raw: String): RemoteAppConfig {
        val root = JSONObject(raw)
        // Values are trimmed, and an absent key with no fallback becomes an empty string.
        fun string(name: String, fallback: String = "") =
            root.optString(name, fallback).trim()
        // The has check keeps an absent key at its fallback. A present value that optBoolean
        // cannot read as a boolean also gives the fallback.
        fun value(name: String, fallback: Boolean): Boolean =
            if (root.has(name)) root.optBoolean(name, fallback) else fallback
        fun number(name: String, fallback: Float): Float =
            if (root.has(name)) root.optDouble(name, fallback.toDouble()).toFloat() else fallback
        // Overlay alphas are clamped to 0..0.9, so 1.2 becomes 0.9, and background_revision is
        // raised to at least 1. refresh_seconds is held to 60..3600, so 10 becomes 60 and 7200
        // becomes 3600.
        return RemoteAppConfig(
            stationName = string("station_name", "Sample Station"),
            tagline = string("tagline", "CRANK UP THE VOLUME"),
            logoUrl = string("logo_url", "https://samplestation.example/station-logo.png"),
            websiteUrl = string("website_url", "https://samplestation.example/"),
            chatUrl = string("chat_url", "https://samplestation.example/chat/"),
            supportUrl = string("support_url", "https://buymeacoffee.com/samplestation"),
            facebookUrl = string("facebook_url"),
            xUrl = string("x_url"),
            email = string("email"),
            privacyUrl = string("privacy_url"),
            scheduleUrl = string("schedule_url", "https://samplestation.example/schedule.json"),
            adsUrl = string("ads_url", "https://samplestation.example/appads/ads.json"),
            showSchedule = value("show_schedule", true),
            showChat = value("show_chat", true),
            showSupport = value("show_support", true),
            showFacebook = value("show_facebook", true),
            showX = value("show_x", true),
            showEmail = value("show_email", true),
            showShare = value("show_share", true),
            showSleepTimer = value("show_sleep_timer", true),
            showGoLive = value("show_go_live", true),
            showVolume = value("show_volume", true),
            announcementEnabled = value("announcement_enabled", false),
            announcementText = string("announcement_text"),
            announcementLink = string("announcement_link"),
            announcementButton = string("announcement_button", "OPEN"),
            backgroundEnabled = value("background_enabled", false),
            backgroundImage = string("background_image"),
            backgroundCaption = string("background_caption"),
            backgroundFrom = string("background_from"),
            backgroundUntil = string("background_until"),
            backgroundOverlayDark = number("background_overlay_dark", 0.58f).coerceIn(0f, 0.9f),
            backgroundOverlayLight = number("background_overlay_light", 0.34f).coerceIn(0f, 0.9f),
            backgroundRevision = root.optInt("background_revision", 1).coerceAtLeast(1),
            refreshSeconds = root.optInt("refresh_seconds", 300).coerceIn(60, 3600)
        )
    }
}
