package stream.fantasyradio.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun DrawerEmail(address: String, palette: Palette) {
    val context = LocalContext.current

    val modifier = Modifier.fillMaxWidth()
    // Keyed on context and address, so the same lambda is reused across recompositions until
    // either changes.
    val onClick: () -> Unit = remember(context, address) {
        {
            // Without a mail app, startActivity throws; runCatching ignores that, so the tap does
            // nothing.
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                )
            }
        }
    }
    Text(
        "✉   Email",
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 13.dp),
        color = palette.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun SettingSwitch(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, palette: Palette) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 lets the text take the free width and pushes the Switch to the end.
        Column(Modifier.weight(1f)) {
            Text(title, color = palette.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = palette.muted, fontSize = 11.sp)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

private fun openUrl(context: Context, url: String) {
    // A blank URL is ignored rather than launching an empty view intent.
    if (url.isBlank()) return
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

private fun shareStation(context: Context, config: RemoteAppConfig) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, config.stationName)
        putExtra(Intent.EXTRA_TEXT, "Listen to ${config.stationName}: ${config.websiteUrl}")
    }
    runCatching {
        context.startActivity(Intent.createChooser(intent, "Share Fantasy Radio"))
    }
}

private fun sendPlaybackAction(context: Context, action: String, sleepMinutes: Int? = null) {
    val intent = Intent(context, PlaybackService::class.java).setAction(action)
    // The sleep_minutes extra is added only when a value is given, so the service can tell "no
    // timer" apart from zero.
    if (sleepMinutes != null) {
        intent.putExtra("sleep_minutes", sleepMinutes)
    }
    // startService can throw when the app is in the background on newer Android versions, and
    // runCatching drops that failure, so the action is silently lost.
    runCatching { context.startService(intent) }
}
