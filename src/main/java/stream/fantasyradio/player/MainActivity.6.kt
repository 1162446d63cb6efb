package stream.fantasyradio.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneId

// Schedule screen: picks the day to display (today in London time, else the first day),
// keeps that choice in state, and lays out the scaffold with the app background around
// the day's content.
@Composable
private fun ScheduleScreen(
    config: RemoteAppConfig,
    schedule: RadioSchedule,
    currentShow: RadioShow?,
    palette: Palette,
    customBackgrounds: Boolean,
    onBack: () -> Unit,
    onMenu: () -> Unit
) {
    // Computed once and kept across recompositions, so an open screen keeps the old day after
    // London midnight. Gives e.g. "Monday", matched case-insensitively against day names.
    val today = remember {
        LocalDate.now(ZoneId.of("Europe/London")).dayOfWeek.name.lowercase()
            .replaceFirstChar { it.uppercase() }
    }
    // Keyed on schedule, so a new schedule object resets the choice to today or the first day.
    // With no days at all, the selection is an empty string.
    val selectedDay = remember(schedule) {
        mutableStateOf(schedule.days.firstOrNull { it.day.equals(today, ignoreCase = true) }?.day
            ?: schedule.days.firstOrNull()?.day.orEmpty())
    }
    val daySchedule = schedule.days.firstOrNull { it.day == selectedDay.value }
    AppBackground(config, palette, customBackgrounds) {
        // Transparent so the AppBackground shows behind the list.
        Scaffold(containerColor = Color.Transparent) { inner ->
            LazyColumn(contentPadding = PaddingValues(start = 22.dp, top = inner.calculateTopPadding() + 14.dp, end = 22.dp, bottom = inner.calculateBottomPadding() + 24.dp), verticalArrangement = Arrangement.spacedBy(22.dp)) {
                item { ScheduleHero(onMenu = onMenu, onBack = onBack, palette = palette) }
                item { ScheduleDayTabs(days = schedule.days.map { it.day }, selected = selectedDay.value, onSelect = { selectedDay.value = it }, palette = palette) }
                val current = currentShow
                if (current != null) {
                    item {
                        ScheduleStageLift()
                        ScheduleNowPlayingCard(current, palette)
                    }
                }
                item {
                    ScheduleLift(450)
                    ScheduleDayCard(day = daySchedule, config = config, currentShow = currentShow, palette = palette, linkedInSchedule = true)
                }
                // Null when the schedule has no days, since the selection then matches none.
                if (daySchedule == null) item { EmptySchedule(selectedDay.value, palette) }
            }
        }
    }
}
