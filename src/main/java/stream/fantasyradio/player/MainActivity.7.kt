package stream.fantasyradio.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Body of the schedule screen: the header row with its buttons and titles, then either an
// unavailable notice or the day strip and the show list for the selected day.
@Composable private fun ScheduleContent(schedule: RadioSchedule, palette: Palette, day: RadioDay?, show: RadioShow?, onMenu: () -> Unit, onPrevious: () -> Unit, inner: PaddingValues, state: MutableState<Int>) {
    Column(modifier = Modifier.fillMaxSize().padding(inner).padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            SmallRoundButton("☰", palette, onMenu)
            Spacer(Modifier.width(10.dp))
            SmallRoundButton("‹", palette, onPrevious)
            Spacer(Modifier.width(14.dp))
            Column { Text("SCHEDULE", color = palette.text, fontSize = 25.sp, fontWeight = FontWeight.Black); Text("Live from schedule.json", color = palette.muted, fontSize = 11.sp) }
        }
        Spacer(Modifier.height(18.dp))
        // With no days there is no strip to select from, so state is not read or written here.
        if (schedule.days.isEmpty()) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = palette.card.copy(alpha = .94f)) { Text("Schedule unavailable right now.", modifier = Modifier.padding(18.dp), color = palette.muted) }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                items(schedule.days) { scheduleDay ->
                    val index = schedule.days.indexOf(scheduleDay)
                    // A stored index outside the list leaves every chip unselected.
                    val selected = state.value == index
                    // A tap only writes the index into state; the day and show shown below are
                    // parameters, so they change when the caller passes new ones.
                    Surface(modifier = Modifier.clickable { state.value = index }, shape = RoundedCornerShape(10.dp), color = if (selected) palette.ice else palette.card) {
                        // The selected chip inverts its colours: ice background with card-coloured
                        // text.
                        Text(scheduleDay.day, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = if (selected) palette.card else palette.text, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // A null day gives an empty heading and an empty show list instead of failing.
            Text(day?.day.orEmpty(), color = palette.ice, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                items(day?.shows.orEmpty()) { item ->
                    val active = item == show
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = if (active) palette.ice.copy(alpha = .2f) else palette.card) {
                        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(item.time, color = palette.muted, fontSize = 12.sp)
                            Spacer(Modifier.width(12.dp))
                            Text(item.title, color = if (active) palette.ice else palette.text, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
