package stream.fantasyradio.player

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaController

// The player screen's scaffold: a promo strip as the bottom bar,
// and a box with the menu button and the lazy list of the player's content.
@Composable
private fun PlayerScreenContent(
    config: RemoteAppConfig,
    expanded: Boolean,
    palette: Palette,
    currentShow: RadioShow?,
    controller: MediaController?,
    latestShow: MutableState<RadioShow?>,
    latestArchive: MutableState<ArchiveItem?>,
    latestProgramShow: MutableState<RadioShow?>,
    headerFraction: Float,
    openShow: (RadioShow?) -> Unit,
    context: Context,
    selectedScreen: MutableIntState,
    contentListState: MutableState<LazyListState>,
    onMenuClick: () -> Unit
) {
    // A transparent container colour means the scaffold paints no background, so whatever is drawn
    // behind this screen shows through.
    Scaffold(
        bottomBar = { PromoStrip(palette, config.adsUrl) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Box stacks its children in order, so the list declared after this button is drawn
            // over it. Swapping them changes which one is on top.
            MenuButton(palette, onMenuClick)

            // The Box's inner padding keeps the list clear of the promo strip. The 24 dp side
            // inset applies only to the list, not to the menu button.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This runs in the LazyColumn's item scope, so its rows are centred horizontally.
                PlayerScreenList(
                    config = config,
                    expanded = expanded,
                    palette = palette,
                    currentShow = currentShow,
                    controller = controller,
                    latestShow = latestShow,
                    latestArchive = latestArchive,
                    latestProgramShow = latestProgramShow,
                    headerFraction = headerFraction,
                    openShow = openShow,
                    context = context,
                    selectedIndex = selectedScreen,
                    listState = contentListState
                )
            }
        }
    }
}
