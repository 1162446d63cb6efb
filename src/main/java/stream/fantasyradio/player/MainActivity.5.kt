package stream.fantasyradio.player

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController

@Composable
private fun LazyItemScope.playerControlsItem(
    palette: Palette,
    controller: MediaController?,
    isPlaying: Boolean,
    connectionLost: Boolean,
    buffering: Boolean,
) {
    Surface(
        shape = CircleShape,
        color = if (isPlaying) palette.live else palette.brand,
        tonalElevation = 0.dp,
        shadowElevation = 14.dp,
        modifier = Modifier
            .size(118.dp)
            .clickable(enabled = controller != null) {
                // The lambda captures a nullable controller, so this null check stays even though
                // clickable is already disabled while it is null.
                controller?.let {
                    // This reads the controller's own isPlaying, not the isPlaying parameter, so a
                    // tap between recompositions can't act on a stale value and send the opposite
                    // command.
                    if (it.isPlaying) it.pause() else it.play()
                }
            },
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                if (isPlaying) "Ⅱ" else "▶",
                color = Color.White,
                fontSize = if (isPlaying) 43.sp else 49.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(9.dp)
                .clip(CircleShape)
                .background(if (isPlaying) palette.live else palette.muted),
        )
        Text(
            when {
                // The order sets precedence: no controller outranks everything, a lost connection
                // outranks buffering, and both outrank playing, so "RECONNECTING" shows even while
                // playback still reports playing.
                controller == null -> "CONNECTING…"
                connectionLost -> "CONNECTION LOST · RECONNECTING…"
                buffering -> "BUFFERING…"
                isPlaying -> "LIVE · PLAYING"
                else -> "READY TO PLAY"
            },
            color = if (isPlaying) palette.ice else palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.3.sp,
        )
    }
    Spacer(Modifier.height(18.dp))
}

@Composable
private fun LazyItemScope.quickActionsItem(
    config: RemoteAppConfig,
    palette: Palette,
    context: Context,
    sleepMinutes: Int,
    sleepPickerVisible: MutableState<Boolean>,
) {
    // Main player quick actions, each shown only when enabled in the remote config.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (config.showGoLive) {
            // Each shown action takes weight 1, so enabled actions share the row equally; two
            // enabled ones get half each.
            SmallAction("↻ GO LIVE", palette, Modifier.weight(1f)) {
                sendPlaybackAction(context, "stream.fantasyradio.player.GO_LIVE", null)
            }
        }
        if (config.showSleepTimer) {
            // Any positive value shows the minutes, e.g. 15 gives "☾ 15m"; zero or less shows the
            // plain SLEEP label.
            SmallAction(if (sleepMinutes > 0) "☾ ${sleepMinutes}m" else "☾ SLEEP", palette, Modifier.weight(1f)) {
                // This only opens the picker; choosing a duration happens elsewhere.
                sleepPickerVisible.value = true
            }
        }
        if (config.showShare) {
            SmallAction("↗ SHARE", palette, Modifier.weight(1f)) {
                shareStation(context, config)
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}

private fun announcementClick(context: Context, config: RemoteAppConfig) {
    openUrl(context, config.announcementLink)
}

private fun websiteClick(context: Context, config: RemoteAppConfig) {
    openUrl(context, config.websiteUrl)
}
