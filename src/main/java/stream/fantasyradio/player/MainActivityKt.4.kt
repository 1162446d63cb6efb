package stream.fantasyradio.player

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController

// Adds the header, now-playing card, volume row, notices and the website button to the player list.
private fun LazyListScope.playerScreenItems(
    config: RemoteAppConfig,
    backgroundEnabled: Boolean,
    palette: Palette,
    nowPlaying: RadioShow?,
    controller: MediaController,
    state: MutableState<*>,
    state1: MutableState<*>,
    state2: MutableState<*>,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    context: Context,
    state3: MutableIntState,
    state4: MutableState<*>
) {
    item { TopBar() }
    item {
        RemoteLogo(
            config.logoUrl,
            Modifier.fillMaxWidth(0.66f).height(150.dp),
            palette.ice
        )
    }
    item {
        Text(
            config.tagline,
            color = palette.muted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.5.sp
        )
        Spacer(Modifier.height(18.dp))
    }
    item {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = palette.card.copy(alpha = 0.92f)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "NOW PLAYING",
                    color = palette.ice,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 2.sp
                )
                Spacer(Modifier.height(5.dp))
                // Falls back to "Sample Station" when nothing is playing or the show name is
                // blank.
                Text(
                    nowPlaying?.show?.takeIf { it.isNotBlank() } ?: "Sample Station",
                    color = palette.text,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                // Prefixes the DJ name with "with"; a null show or blank DJ shows "Live Radio"
                // instead.
                Text(
                    nowPlaying?.dj?.takeIf { it.isNotBlank() }?.let { "with $it" } ?: "Live Radio",
                    color = palette.muted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(Modifier.height(18.dp))
    }
    item {
        playerControlsItem(
            palette,
            controller,
            state,
            state1,
            state2,
            this
        )
    }
    if (config.showVolume) {
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = palette.card.copy(alpha = 0.90f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("🔊", fontSize = 16.sp)
                    Slider(value = volume, onValueChange = onVolumeChange, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                    // The Slider's default range is 0 to 1, so the label is volume times 100,
                    // truncated by toInt: 0.456 shows "45%", and 0.999 shows "99%".
                    Text("${(volume * 100).toInt()}%", color = palette.muted, fontSize = 11.sp)
                }
            }
            // Each spacer sits inside its conditional item, so hiding a section also removes its
            // gap.
            Spacer(Modifier.height(12.dp))
        }
    }
    item {
        playerScheduleItem(
            config,
            palette,
            context,
            state3,
            state4,
            this
        )
    }
    // An enabled notice with blank text is dropped entirely, so the list never shows an empty
    // notice card.
    if (config.announcementEnabled && config.announcementText.isNotBlank()) {
        item {
            // The notice is clickable only when a link is set; with a blank link it renders as
            // plain text and taps do nothing.
            val hasLink = !config.announcementLink.isBlank()
            // The click lambda is remembered per context and config, so the Surface gets the same
            // instance on every recomposition and a new one only when either key changes.
            val openLink = remember(context, config) { { openAnnouncementLink(context, config) } }
            Surface(
                modifier = Modifier.fillMaxWidth().clickable(enabled = hasLink, onClick = openLink),
                shape = RoundedCornerShape(10.dp),
                color = palette.brand.copy(alpha = 0.92f)
            ) {
                Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
                    Text(
                        "STATION NOTICE",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                    Text(
                        config.announcementText,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The button label follows the same blank-link rule as the clickable flag
                    // above, so a label never appears on a notice that cannot be tapped.
                    if (config.announcementLink.isNotBlank()) {
                        Text(
                            config.announcementButton,
                            modifier = Modifier.padding(top = 5.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    // The caption needs all three: the local background switch, the config's own active check, and
    // non-blank caption text.
    if (backgroundEnabled && config.backgroundActive() && config.backgroundCaption.isNotBlank()) {
        item {
            Surface(shape = RoundedCornerShape(9.dp), color = Color.Black.copy(alpha = .55f)) {
                Text(
                    config.backgroundCaption,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    item {
        // Keyed on context and config like the notice lambda, so the button's click handler
        // changes only when either key changes.
        Button(
            onClick = remember(context, config) { { openStationWebsite(context, config) } },
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = palette.card.copy(alpha = 0.94f))
        ) {
            Text(
                "VISIT SAMPLESTATION.EXAMPLE",
                color = palette.ice,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}
