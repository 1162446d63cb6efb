package stream.fantasyradio.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Switches to the picked page, then closes the drawer.
private fun pickPage(onPage: (AppPage) -> Unit, scope: CoroutineScope, state: DrawerState, page: AppPage) {
    // The page switches at once, before the drawer's close animation starts.
    onPage(page)
    scope.launch { state.close() }
}

private fun closeDrawer(scope: CoroutineScope, state: DrawerState) {
    // close() suspends until the animation ends, so it runs in the scope instead of blocking the
    // caller.
    scope.launch { state.close() }
}

@Composable
fun radioWithDrawerContent(
    page: AppPage,
    controller: MediaController?,
    config: RemoteAppConfig,
    show: RadioShow,
    palette: Palette,
    lightMode: Boolean,
    progress: Float,
    onProgressChange: (Float) -> Unit,
    scope: CoroutineScope,
    state: DrawerState,
    schedule: RadioSchedule,
    onPage: (AppPage) -> Unit,
) {
    when (page) {
        AppPage.PLAYER -> PlayerScreen(controller, config, show, palette, lightMode, progress, onProgressChange, { scope.launch { state.open() } })
        // Non-player pages get a back action that always returns to PLAYER.
        AppPage.SCHEDULE -> ScheduleScreen(config, schedule, show, palette, lightMode, { onPage(AppPage.PLAYER) }, { scope.launch { state.open() } })
        AppPage.ABOUT -> AboutScreen(config, palette, lightMode, { onPage(AppPage.PLAYER) }, { scope.launch { state.open() } })
    }
}

@Composable
private fun FantasyDrawer(
    config: RemoteAppConfig,
    palette: Palette,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashEnabled: Boolean,
    onSplashChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit,
    onPage: (AppPage) -> Unit,
    onClose: () -> Unit,
) {
    ModalDrawerSheet(
        modifier = Modifier.fillMaxWidth(0.86f),
        drawerContainerColor = palette.drawer,
    ) {
        // Arguments are passed by position and their order differs from this function's own
        // parameters, so it must follow FantasyDrawerContent's parameter list.
        FantasyDrawerContent(
            config,
            palette,
            onClose,
            onPage,
            lightMode,
            onLightModeChange,
            splashEnabled,
            onSplashChange,
            customBackgrounds,
            onCustomBackgroundsChange,
        )
    }
}
