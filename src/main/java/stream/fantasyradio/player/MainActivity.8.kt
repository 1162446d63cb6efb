package stream.fantasyradio.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// About screen: a scaffold with a header row of navigation buttons, the logo, the app name and
// version, a description card and the action buttons.
@Composable
private fun AboutScreen(config: RemoteAppConfig, palette: Palette, customBackgrounds: Boolean, onBack: () -> Unit, onMenu: () -> Unit) {
    // Read here because LocalContext is composable-only and cannot be read inside the onClick
    // lambdas below.
    val context = LocalContext.current
    AppBackground(config = config, palette = palette, customBackgrounds = customBackgrounds) {
        // Transparent so the AppBackground image or colour drawn behind shows through the
        // scaffold.
        Scaffold(containerColor = Color.Transparent) { padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The whole page is one item, so it scrolls as a single block and is never split
                // or recycled piecewise.
                item {
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        SmallRoundButton("☰", palette, onMenu)
                        Spacer(Modifier.width(10.dp))
                        SmallRoundButton("‹", palette, onBack)
                    }
                    Spacer(Modifier.height(16.dp))
                    RemoteLogo(config.logoUrl, Modifier.fillMaxWidth(0.66f).height(150.dp), palette.ice)
                    Text("Fantasy Radio Android", color = palette.text, fontSize = 23.sp, fontWeight = FontWeight.Black)
                    Text("Version 2.2.0", color = palette.ice, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(18.dp))
                    // Alpha 0.94 leaves the card nearly opaque, keeping the text readable over
                    // busy backgrounds while a trace of the background still shows.
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = palette.card.copy(alpha = 0.94f)) {
                        Column(Modifier.padding(18.dp)) {
                            Text("Listen to Fantasy Radio UK anywhere. Background playback, schedule, sleep timer, GO LIVE reconnect, station links and remotely controlled seasonal / memorial backgrounds.", color = palette.text, fontSize = 14.sp)
                            Spacer(Modifier.height(12.dp))
                            Text("No account required.", color = palette.muted, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { openExternalUrl(context, config.aboutUrl) }, content = { Text("Open Website") })
                    // The privacy link appears only when privacyUrl holds non-blank text, while
                    // the website button is always shown whatever aboutUrl holds.
                    if (config.privacyUrl.isNotBlank()) {
                        TextButton(onClick = { openExternalUrl(context, config.privacyUrl) }, content = { Text("Privacy Policy") })
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
