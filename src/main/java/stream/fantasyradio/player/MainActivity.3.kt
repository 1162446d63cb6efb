package stream.fantasyradio.player

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController
import kotlinx.coroutines.launch

@Composable
private fun SplashScreen(
    palette: Palette,
    config: RemoteAppConfig,
) {
    // The background color is listed twice, so the three stops sit at 0, 0.5 and 1. The top color
    // fades into the background over the upper half, and the lower half is solid background.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        palette.upper,
                        palette.background,
                        palette.background,
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            RemoteLogo(
                source = config.logoUrl,
                modifier = Modifier
                    .fillMaxWidth(0.72f)
                    .height(220.dp),
                spinnerColor = palette.ice,
            )
            Spacer(Modifier.height(18.dp))
            Text(
                text = config.tagline,
                color = palette.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp,
            )
        }
    }
}

@Composable
private fun RadioWithDrawer(
    controller: MediaController?,
    config: RemoteAppConfig,
    schedule: RadioSchedule,
    currentShow: RadioShow?,
    palette: Palette,
    page: AppPage,
    onPage: (AppPage) -> Unit,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashEnabled: Boolean,
    onSplashChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()
    ModalNavigationDrawer(
        drawerContent = {
            FantasyDrawer(
                config = config,
                palette = palette,
                lightMode = lightMode,
                onLightModeChange = onLightModeChange,
                splashEnabled = splashEnabled,
                onSplashChange = onSplashChange,
                customBackgrounds = customBackgrounds,
                onCustomBackgroundsChange = onCustomBackgroundsChange,
                onPage = { selected ->
                    onPage(selected)
                    coroutineScope.launch { drawerState.close() }
                },
                onClose = { coroutineScope.launch { drawerState.close() } },
            )
        },
        drawerState = drawerState,
    ) {
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(0),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // BackgroundLayer comes first in the Box, so it is drawn beneath whichever page is
                // shown.
                BackgroundLayer(
                    config = config,
                    customBackgrounds = customBackgrounds,
                    palette = palette,
                )
                when (page) {
                    AppPage.Radio -> MainScreen(
                        controller = controller,
                        config = config,
                        schedule = schedule,
                        currentShow = currentShow,
                        palette = palette,
                        onMenu = { coroutineScope.launch { drawerState.open() } },
                    )
                    AppPage.Audiobooks -> AudioBooksScreen(palette = palette, onMenu = { coroutineScope.launch { drawerState.open() } })
                    AppPage.Promotions -> PromotionsScreen(palette = palette, onMenu = { coroutineScope.launch { drawerState.open() } })
                }
            }
        }
    }
}

private fun currentConfig(state: MutableState<RemoteAppConfig>): RemoteAppConfig {
    return state.value
}

private fun currentSchedule(state: MutableState<RadioSchedule>): RadioSchedule {
    return state.value
}

private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}

private fun isLightMode(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setLightModeState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSplashEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSplashEnabledState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCustomBackgrounds(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCustomBackgroundsState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun booleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentPage(state: MutableState<AppPage>): AppPage {
    return state.value
}

private fun currentVolume(state: MutableState<Float>): Float {
    return state.value
}

private fun setVolumeState(state: MutableState<Float>, value: Float) {
    state.value = value
}

// The save functions update the UI state and persist the new setting.
private fun saveLightMode(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setLightModeState(state, value)
    // apply() writes to disk asynchronously, after the state has already changed. Renaming this
    // key leaves any value saved under the old key unread.
    preferences.edit().putBoolean("light_mode", value).apply()
}

private fun saveSplashEnabled(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setSplashEnabledState(state, value)
    preferences.edit().putBoolean("splash_enabled", value).apply()
}

private fun saveCustomBackgrounds(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setCustomBackgroundsState(state, value)
    preferences.edit().putBoolean("custom_backgrounds", value).apply()
}

/**
 * State is set first, so the UI shows the new volume even when controller is null. In that case
 * the value is only kept in state and preferences, and playback volume is not changed here.
 */
private fun saveVolume(controller: MediaController?, preferences: SharedPreferences, state: MutableState<Float>, value: Float) {
    setVolumeState(state, value)
    controller?.volume = value
    preferences.edit().putFloat("volume", value).apply()
}
