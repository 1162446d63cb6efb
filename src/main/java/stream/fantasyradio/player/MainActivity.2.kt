package stream.fantasyradio.player

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.edit
import androidx.media3.session.MediaController
import kotlinx.coroutines.delay

/**
 * Changing this name leaves all previously saved settings behind.
 */
private const val PREFS_NAME = "fantasy_radio_v22"

private val DarkPalette = Palette(
    Color(0xFF060912),
    Color(0xFF0B1B2D),
    Color(0xFF141B2B),
    Color(0xFFF0F4FA),
    Color(0xFF93A0B4),
    Color(0xFF8FC1F7),
    Color(0xFF1A6FAD),
    Color(0xFFE8324A),
    Color(0xFF0D1320)
)

private val LightPalette = Palette(
    Color(0xFFF3F6FA),
    Color(0xFFDDE9F5),
    Color(0xFFFFFFFF),
    Color(0xFF101725),
    Color(0xFF607087),
    Color(0xFF1A6FAD),
    Color(0xFF1A6FAD),
    Color(0xFFE8324A),
    Color(0xFFF9FBFE)
)

// Root composable: holds the app state, runs the refresh loops and shows either the splash or the player.
@Composable
private fun FantasyRadioApp(controller: MediaController?) {
    val context = LocalContext.current
    val preferences = remember { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    var remoteConfig by remember { mutableStateOf(RemoteAppConfig()) }
    var radioSchedule by remember { mutableStateOf(RadioSchedule()) }
    var nowTick by remember { mutableIntStateOf(0) }
    var isLightMode by remember { mutableStateOf(preferences.getBoolean("light_mode", false)) }
    var splashEnabled by remember { mutableStateOf(preferences.getBoolean("splash_enabled", true)) }
    var customBackgrounds by remember { mutableStateOf(preferences.getBoolean("custom_backgrounds", true)) }
    var selectedPage by remember { mutableStateOf(AppPage.PLAYER) }
    // Read once from the preference, so toggling the splash setting affects only the next launch.
    var showSplash by remember { mutableStateOf(splashEnabled) }
    // Clamped so an out-of-range stored value never reaches the player.
    var volume by remember { mutableStateOf(preferences.getFloat("volume", 1f).coerceIn(0f, 1f)) }

    LaunchedEffect(Unit) {
        while (true) {
            remoteConfig = RemoteConfigRepository.load(context)
            // A refreshSeconds of zero or less makes delay return at once, so the config would
            // reload back to back.
            delay(remoteConfig.refreshSeconds * 1_000L)
        }
    }

    // Keyed on the schedule URL, so a config refresh restarts this loop only when the URL changes.
    // Otherwise the schedule keeps reloading every minute.
    LaunchedEffect(remoteConfig.scheduleUrl) {
        while (true) {
            radioSchedule = ScheduleRepository.load(remoteConfig.scheduleUrl)
            delay(60_000L)
        }
    }

    // Ticks once a minute so the current show is recomputed.
    LaunchedEffect(Unit) {
        while (true) {
            val delayMs = 60_000L
            delay(delayMs)
            nowTick += 1
        }
    }

    LaunchedEffect(showSplash) {
        if (showSplash) {
            delay(1_700)
            showSplash = false
        }
    }

    LaunchedEffect(controller) {
        // Keyed on controller, so the saved volume is applied once the controller becomes
        // non-null.
        controller?.volume = volume
    }

    val palette = if (isLightMode) LightPalette else DarkPalette
    // nowTick is only a key here. Each minute tick forces the current show to be recomputed
    // against the clock.
    val currentShow = remember(radioSchedule, nowTick) { ScheduleRepository.currentShow(radioSchedule) }

    if (showSplash) {
        SplashScreen(palette = palette, config = remoteConfig)
    } else {
        RadioWithDrawer(
            controller = controller,
            config = remoteConfig,
            schedule = radioSchedule,
            show = currentShow,
            palette = palette,
            page = selectedPage,
            onPageSelected = { selectedPage = it },
            isLightMode = isLightMode,
            onLightModeChanged = { isLightMode = it; preferences.edit { putBoolean("light_mode", it) } },
            splashEnabled = splashEnabled,
            onSplashChanged = { splashEnabled = it; preferences.edit { putBoolean("splash_enabled", it) } },
            customBackgrounds = customBackgrounds,
            onBackgroundsChanged = { customBackgrounds = it; preferences.edit { putBoolean("custom_backgrounds", it) } },
            volume = volume,
            onVolumeChanged = {
                volume = it
                controller?.volume = it
                preferences.edit { putFloat("volume", it) }
            }
        )
    }
}
