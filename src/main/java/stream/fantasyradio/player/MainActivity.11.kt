package stream.fantasyradio.player

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A read during composition still subscribes the caller, so replacing the config recomposes it.
 */
private fun promoStripConfig(state: MutableState<PromoConfig>): PromoConfig = state.value

/**
 * Reads intValue, which avoids the boxing that value would incur.
 */
private fun promoStripIndex(state: MutableIntState): Int = state.intValue

/**
 * Only the ad's link is used; no other field of the ad is read here.
 */
private fun openPromoAd(context: Context, ad: PromoAd) {
    openUrl(context, ad.link)
}

// Picking 0 minutes turns the sleep timer off.
@Composable
private fun SleepDialog(currentMinutes: Int, onPick: (Int) -> Unit, onDismiss: () -> Unit, palette: Palette) { AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } }, title = { Text("Set sleep timer") }, text = { Column { listOf(15, 30, 60, 90).forEach { minutes -> Surface(modifier = Modifier
        .fillMaxWidth()
        .clickable { onPick(minutes) }, color = if (currentMinutes == minutes) palette.brand.copy(alpha = 0.18f) else Color.Transparent) { Text("Stop playback after $minutes minutes", modifier = Modifier.padding(12.dp)) } }; Surface(modifier = Modifier
        .fillMaxWidth()
        .clickable { onPick(0) }, color = Color.Transparent) { Text("Off", modifier = Modifier.padding(12.dp)) } } }) }

/**
 * The click is forwarded unchanged. The 44 dp circle is inset 16 dp from the start and 14 dp from
 * the top, and card color at 0.95 alpha lets content show faintly through.
 */
@Composable
private fun MenuButton(palette: Palette, onClick: () -> Unit) { Surface(modifier = Modifier
        .padding(start = 16.dp, top = 14.dp)
        .size(44.dp)
        .clickable { onClick() }, shape = CircleShape, color = palette.card.copy(alpha = 0.95f), shadowElevation = 5.dp) { Box(contentAlignment = Alignment.Center) { Text("\u2630", color = palette.ice, fontSize = 23.sp, fontWeight = FontWeight.Bold) } } }
