package stream.fantasyradio.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import kotlinx.coroutines.delay

// Page entries of the navigation drawer list.
private fun LazyListScope.drawerPageItems(palette: Palette, onPage: (AppPage) -> Unit) {
    item { DrawerAction("\u25b6  Player", palette) { onPage(AppPage.PLAYER) } }
    item { DrawerAction("\u25a6  Schedule", palette) { onPage(AppPage.SCHEDULE) } }
    item { DrawerAction("\u24d8  About", palette) { onPage(AppPage.ABOUT) } }
}

@Composable
private fun PlayerScreen(
    controller: MediaController?,
    config: RemoteAppConfig,
    currentShow: RadioShow?,
    palette: Palette,
    customBackgrounds: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    onMenu: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on the controller so a new controller starts from its own state rather than the
    // previous one's.
    var playing by remember(controller) {
        mutableStateOf(controller?.isPlaying == true)
    }
    var loading by remember(controller) {
        mutableStateOf(controller?.isLoading == true)
    }
    var error by remember(controller) {
        mutableStateOf(false)
    }
    var showSleepDialog by remember { mutableStateOf(false) }
    var sleepMinutes by remember { mutableIntStateOf(0) }
    DisposableEffect(controller) {
        // With no controller there is nothing to observe or detach.
        val player = controller ?: return@DisposableEffect onDispose {}
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { playing = isPlaying }
            override fun onPlaybackStateChanged(playbackState: Int) {
                // IDLE alone is also the normal stopped state, so it counts as an error only while
                // the player holds one.
                if (playbackState == Player.STATE_IDLE && player.playerError != null) error = true
                // Buffering or becoming ready means playback is recovering, so any earlier error
                // is cleared.
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                    error = false
                }
            }

            override fun onPlayerError(playerError: PlaybackException) {
                error = true
            }

            override fun onIsLoadingChanged(isLoading: Boolean) { loading = isLoading }
        }
        player.addListener(listener)
        // Re-read after adding the listener so a change that happened before registration is still
        // shown.
        playing = player.isPlaying
        loading = player.isLoading
        onDispose { player.removeListener(listener) }
    }
    // Clears the sleep timer once the selected number of minutes has passed.
    LaunchedEffect(sleepMinutes) {
        if (sleepMinutes > 0) {
            // The Long literal keeps the product from overflowing Int; 15 minutes waits 900,000
            // ms. A new value restarts this effect and cancels the pending wait.
            delay(sleepMinutes * 60_000L)
            sleepMinutes = 0
        }
    }
    if (showSleepDialog) {
        SleepDialog(
            sleepMinutes,
            { minutes ->
                sleepMinutes = minutes
                // Passes the chosen minutes to the playback side; the local countdown only resets
                // what this screen shows.
                sendPlaybackAction(context, "stream.fantasyradio.player.SET_SLEEP", minutes)
                showSleepDialog = false
            },
            { showSleepDialog = false },
            palette
        )
    }
    AppBackground(config, palette, customBackgrounds) {
        playerScreenContent()
    }
}
