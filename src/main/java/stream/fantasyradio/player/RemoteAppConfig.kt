/*
 * Holds the station's branding, links, feature switches, announcement and background settings,
 * each with a built-in default. Two helpers work on the background fields: one decides whether the
 * dated background applies on a given day, the other builds its image URL tagged with the revision
 * number.
 */
package stream.fantasyradio.player

import java.time.LocalDate
import java.time.ZoneId

data class RemoteAppConfig(
    val stationName: String = "Sample Station",
    val tagline: String = "CRANK UP THE VOLUME",
    val logoUrl: String = "https://station.example/station-logo.png",
    val websiteUrl: String = "https://station.example/",
    val chatUrl: String = "https://station.example/chat/",
    val supportUrl: String = "https://buymeacoffee.com/examplestation",
    val facebookUrl: String = "",
    val xUrl: String = "",
    val email: String = "",
    val privacyUrl: String = "",
    val scheduleUrl: String = "https://station.example/schedule.json",
    val adsUrl: String = "https://station.example/appads/ads.json",
    val showSchedule: Boolean = true,
    val showChat: Boolean = true,
    val showSupport: Boolean = true,
    val showFacebook: Boolean = true,
    val showX: Boolean = true,
    val showEmail: Boolean = true,
    val showShare: Boolean = true,
    val showSleepTimer: Boolean = true,
    val showGoLive: Boolean = true,
    val showVolume: Boolean = true,
    val announcementEnabled: Boolean = false,
    val announcementText: String = "",
    val announcementLink: String = "",
    val announcementButton: String = "OPEN",
    val backgroundEnabled: Boolean = false,
    val backgroundImage: String = "",
    val backgroundCaption: String = "",
    val backgroundFrom: String = "",
    val backgroundUntil: String = "",
    val backgroundOverlayDark: Float = 0.58F,
    val backgroundOverlayLight: Float = 0.34F,
    val backgroundRevision: Int = 1,
    val refreshSeconds: Int = 300
) {
    // Unparseable or empty from/until dates leave that side of the window open.
    fun backgroundActive(today: LocalDate = LocalDate.now(ZoneId.of("Europe/London"))): Boolean {
        if (!backgroundEnabled || backgroundImage.isBlank()) return false
        // LocalDate.parse accepts only ISO dates such as 2030-01-31. Blank or malformed text
        // throws, and runCatching turns that into null, which leaves this bound open.
        val start = runCatching { LocalDate.parse(backgroundFrom) }.getOrNull()
        val end = runCatching { LocalDate.parse(backgroundUntil) }.getOrNull()
        // Both bounds are inclusive. When today equals start or end, isBefore and isAfter return
        // false, so the background stays active on those days.
        if (start != null && today.isBefore(start)) return false
        if (end != null && today.isAfter(end)) return false
        return true
    }

    fun backgroundUrlWithRevision(): String {
        if (backgroundImage.isBlank()) return ""
        // For example, "bg.png" with revision 3 becomes "bg.png?v=3". "bg.png?x=1" becomes
        // "bg.png?x=1&v=3".
        val separator = if (backgroundImage.contains("?")) "&" else "?"

        return backgroundImage + separator + "v=" + backgroundRevision
    }
}
