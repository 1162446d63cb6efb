package stream.fantasyradio.player

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SmallRoundButton(text: String, palette: Palette, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.size(40.dp).clickable(onClick = onClick),
        shape = CircleShape,
        color = palette.card.copy(alpha = 0.95f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text, color = palette.ice, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun SmallAction(text: String, palette: Palette, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.height(44.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = palette.card.copy(alpha = 0.94f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = palette.ice,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun DrawerAction(label: String, palette: Palette, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 13.dp),
        color = palette.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun DrawerLink(label: String, url: String, palette: Palette) {
    val context: Context = LocalContext.current
    // The outer braces are remember's block and the inner lambda is the click handler. Keying on
    // context and url keeps one handler across recompositions and rebuilds it only when either
    // changes.
    val openLink = remember(context, url) { { openUrl(context, url) } }
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = openLink).padding(vertical = 13.dp),
        color = palette.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
