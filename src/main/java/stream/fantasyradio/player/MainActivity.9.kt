package stream.fantasyradio.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Composable
private fun AppBackground(
    config: RemoteAppConfig,
    palette: Palette,
    customBackgrounds: Boolean,
    content: @Composable () -> Unit
) {
    // Both the user setting and the remote config must allow a custom background. Otherwise an
    // empty URL is passed.
    val backgroundUrl = if (customBackgrounds && config.backgroundActive()) {
        config.backgroundUrlWithRevision()
    } else {
        ""
    }
    val backgroundImage = rememberRemoteImage(backgroundUrl)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(palette.upper, palette.background, palette.background)))
    ) {
        if (backgroundImage != null) {
            Image(
                bitmap = backgroundImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The scrim is drawn only over a loaded image, tinted black for DarkPalette and white
            // for any other palette, with alpha taken from config. It keeps content readable, and
            // the plain gradient is never tinted.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(if (palette == DarkPalette) Color.Black.copy(alpha = config.backgroundOverlayDark) else Color.White.copy(alpha = config.backgroundOverlayLight))
            )
        }
        // Box children stack in order, so content stays above the image and scrim.
        content()
    }
}

@Composable
private fun RemoteLogo(url: String, modifier: Modifier, fallbackColor: Color) {
    val image = rememberRemoteImage(url)
    if (image != null) {
        Image(
            bitmap = image,
            contentDescription = "Skyline Waves logo",
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    } else {
        // The text fallback reuses the same modifier, so layout keeps its size while the logo is
        // unavailable.
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text("SKYLINE WAVES", color = fallbackColor, fontSize = 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        }
    }
}
