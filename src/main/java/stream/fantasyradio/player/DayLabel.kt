package stream.fantasyradio.player

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun DayLabel(
    day: RadioDay,
    palette: Palette,
    selected: MutableState<String>,
) {
    // Short, upper-case day name, e.g. the first three letters
    val label = day.day.take(3).uppercase()

    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
        color = if (day.day == selected.value) Color.White else palette.text,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
