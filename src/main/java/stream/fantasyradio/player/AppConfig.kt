/*
 * Holds the fixed addresses, timings in milliseconds, and intent action and extra names that the
 * player code shares, including the actions MainActivity sends to PlaybackService.
 */
package stream.fantasyradio.player

object AppConfig {
    const val REMOTE_CONFIG_URL = "https://radio.example/apkcontrols/appconfig.json"
    const val CHAT_URL = "https://radio.example/chat/"
    const val SITE_URL = "https://radio.example/"
    const val LOGO_URL = "https://radio.example/station-logo.png"

    const val STREAM_URL = "https://stream.radio.example/stream"

    const val SCHEDULE_URL = "https://radio.example/schedule.json"

    const val PROMO_CONFIG_URL = "https://radio.example/appads/ads.json"

    const val BUY_ME_A_COFFEE_URL = "https://buymeacoffee.com/station"

    /**
     * 1,700 ms is how long FantasyRadioApp keeps the splash on screen.
     */
    const val SPLASH_DURATION_MS = 1_700L
    const val SCHEDULE_REFRESH_MS = 60_000L
    const val PROMO_REFRESH_MS = 60_000L
    const val DEFAULT_CONFIG_REFRESH_MS = 300_000L

    const val ACTION_GO_LIVE = "stream.fantasyradio.player.GO_LIVE"
    const val ACTION_SET_SLEEP = "stream.fantasyradio.player.SET_SLEEP"
    const val EXTRA_SLEEP_MINUTES = "sleep_minutes"
}
