package stream.fantasyradio.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// Promo strip: loads the promo config for a URL, rotates through the ads on a timer,
// and draws the current ad as a clickable card.

// --- models ---

data class PromoAd(val image: String, val clickUrl: String, val title: String, val subtitle: String)
data class PromoConfig(val rotateSeconds: Int = 10, val ads: List<PromoAd> = emptyList())

@Composable
private fun PromoStrip(palette: Palette, url: String) {
    val context = LocalContext.current
    /**
     * Keyed on url, so a new url starts from the default config and the first ad.
     */
    var config by remember(url) { mutableStateOf(PromoConfig()) }
    var index by remember(url) { mutableIntStateOf(0) }

    // Reload the promo config every minute.
    LaunchedEffect(url) {
        while (true) {
            config = PromoRepository.load(url)
            // A reload can return fewer ads than before, so the index is pulled back to 0 rather
            // than left pointing past the end.
            if (index >= config.ads.size) index = 0
            delay(60_000L)
        }
    }

    /**
     * Keys are compared by equality, so a reload with the same ads and interval keeps the rotation
     * running; any change restarts it from the first ad.
     */
    LaunchedEffect(config.ads, config.rotateSeconds) {
        index = 0
        // Zero or one ad needs no rotation.
        if (config.ads.size <= 1) return@LaunchedEffect
        // The first ad gets a full interval before advancing; the Long factor keeps the product
        // from overflowing Int, e.g. 10 seconds gives 10_000 ms.
        delay(config.rotateSeconds * 1000L)
        while (true) {
            // Wraps around, e.g. with 3 ads: 0, 1, 2, 0.
            index = (index + 1) % config.ads.size
            delay(config.rotateSeconds * 1000L)
        }
    }

    /**
     * With no ads the strip draws nothing.
     */
    val ad = config.ads.getOrNull(index) ?: return
    val imageBitmap = rememberRemoteImage(ad.image)
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (imageBitmap != null) 108.dp else 86.dp)
            .background(palette.card)
            .clickable { openAd(context, ad) },
        contentAlignment = Alignment.TopStart
    ) {
        if (imageBitmap != null) {
            // Image ad: only the supplied image is shown.
            Image(
                bitmap = imageBitmap,
                contentDescription = ad.title,
                modifier = Modifier.fillMaxSize().padding(4.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            // Fallback if no image is available. It still opens the configured ad link.
            Row(
                Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(ad.title.ifBlank { "Fantasy Radio" }, color = palette.text, fontSize = 16.sp, fontWeight = FontWeight.Black, maxLines = 1)
                    if (ad.subtitle.isNotBlank()) Text(ad.subtitle, color = palette.ice, fontSize = 12.sp, maxLines = 2)
                }
                Text("OPEN ›", color = palette.ice, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
