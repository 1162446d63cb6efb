/*
 * Builds the Compose interface of the radio player and connects it to the playback service through
 * a Media3 MediaController. MainActivity creates the controller on start and releases it on stop,
 * and holds it in Compose state so FantasyRadioApp recomposes when it arrives or goes away.
 * FantasyRadioApp owns the settings, which are backed by SharedPreferences, and runs loops that
 * reload the remote config and the schedule and advance a minute tick; it passes values down and
 * receives changes through callbacks. A drawer switches among the player, schedule and about
 * pages, each drawn over a gradient or a remote background image. Playback commands go either to
 * the controller or, as intents, to PlaybackService.
 */
package stream.fantasyradio.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the MediaController in Compose state, so the UI follows the activity's start and stop: the
 * controller is null until onStart's connection completes and null again after onStop, and the
 * screens treat null as not connected.
 */
class MainActivity : ComponentActivity() {

    /**
     * Held so that onStop can release the same pending or finished connection that onStart began;
     * each start builds a new one.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Because this is mutableStateOf, the content read in setContent recomposes when the listener
     * stores the controller or onStop clears it.
     */
    private val controllerState = mutableStateOf<MediaController?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // Reads controllerState.value inside the composition, so this call and everything
                // given the controller recompose on each change of the state.
                FantasyRadioApp(controller = controllerState.value)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        // buildAsync returns at once; binding to PlaybackService finishes later, and the listener
        // below stores the result.
        val future = MediaController.Builder(this, token).buildAsync()
        // The main executor runs the listener on the UI thread, where the state is written.
        // runCatching covers a failed or cancelled future: if onStop releases the future before it
        // completes, get throws and the state stays null.
        future.addListener(
            { runCatching { controllerState.value = future.get() } },
            ContextCompat.getMainExecutor(this)
        )
        controllerFuture = future
    }

    override fun onStop() {
        // releaseFuture releases the controller if the connection finished, or cancels the
        // connection if it is still pending.
        controllerFuture?.let(MediaController::releaseFuture)
        controllerFuture = null
        // Clearing the state makes the player show its connecting status and disables the play
        // button until the next onStart.
        controllerState.value = null
        super.onStop()
    }
}

/**
 * RadioWithDrawerContent maps each page to its screen with an exhaustive when, so a new value here
 * needs a branch there.
 */
private enum class AppPage {
    PLAYER,
    SCHEDULE,
    ABOUT,
}

/**
 * Colour roles shared by every screen. As a data class, two palettes with the same colours compare
 * equal, and AppBackground relies on that when it checks for DarkPalette.
 */
private data class Palette(
    val background: Color,
    val upper: Color,
    val card: Color,
    val text: Color,
    val muted: Color,
    val ice: Color,
    val brand: Color,
    val live: Color,
    val drawer: Color,
)

/**
 * File holding the light_mode, splash_enabled, custom_backgrounds and volume keys. A different
 * name opens a different file, so saved settings fall back to their defaults.
 */
private const val PREFS_NAME = "fantasy_radio_v22"

/**
 * Arguments follow the Palette constructor by position: background, upper, card, text, muted, ice,
 * brand, live, drawer.
 */
private val DarkPalette = Palette(
    Color(0xFF060912),
    Color(0xFF0B1B2D),
    Color(0xFF141B2B),
    Color(0xFFF0F4FA),
    Color(0xFF93A0B4),
    Color(0xFF8FC1F7),
    Color(0xFF1A6FAD),
    Color(0xFFE8324A),
    Color(0xFF0D1320)
)

/**
 * Uses the same positional order as DarkPalette; here ice and brand share one colour.
 */
private val LightPalette = Palette(
    Color(0xFFF3F6FA),
    Color(0xFFDDE9F5),
    Color(0xFFFFFFFF),
    Color(0xFF101725),
    Color(0xFF607087),
    Color(0xFF1A6FAD),
    Color(0xFF1A6FAD),
    Color(0xFFE8324A),
    Color(0xFFF9FBFE)
)

// Root composable: holds the app state, runs the refresh loops and shows either the splash or the player.
@Composable
private fun FantasyRadioApp(controller: MediaController?) {
    val context = LocalContext.current
    // remember keeps one SharedPreferences handle for the life of this composition, so it is not
    // looked up again on every recomposition.
    val preferences = remember { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    // Starts from RemoteAppConfig's defaults, so the UI has values before the first load
    // completes.
    var remoteConfig by remember { mutableStateOf(RemoteAppConfig()) }
    var radioSchedule by remember { mutableStateOf(RadioSchedule()) }
    var nowTick by remember { mutableIntStateOf(0) }
    // Each setting is read from preferences once, at first composition; from then on the change
    // callbacks below write both the state and the stored value.
    var isLightMode by remember { mutableStateOf(preferences.getBoolean("light_mode", false)) }
    var splashEnabled by remember { mutableStateOf(preferences.getBoolean("splash_enabled", true)) }
    var customBackgrounds by remember { mutableStateOf(preferences.getBoolean("custom_backgrounds", true)) }
    var selectedPage by remember { mutableStateOf(AppPage.PLAYER) }
    // Seeded from splashEnabled only at first composition. Turning the switch on later does not
    // bring the splash back until this composable is created again.
    var showSplash by remember { mutableStateOf(splashEnabled) }
    // coerceIn clamps a stored value into the slider's 0..1 range: a stored 1.4 reads as 1.0, and
    // -0.2 reads as 0.0.
    var volume by remember { mutableStateOf(preferences.getFloat("volume", 1f).coerceIn(0f, 1f)) }

    // Reloads the remote config in a loop for as long as this composable stays composed. The wait
    // after each load comes from the config just loaded, in seconds, so 300 gives a 300,000 ms
    // pause.
    LaunchedEffect(Unit) {
        while (true) {
            remoteConfig = RemoteConfigRepository.load(context)
            delay(remoteConfig.refreshSeconds * 1_000L)
        }
    }

    // Keyed on scheduleUrl. When a config reload changes the URL, this loop is cancelled and
    // restarts at once with the new address; an unchanged URL leaves the running loop alone.
    LaunchedEffect(remoteConfig.scheduleUrl) {
        while (true) {
            radioSchedule = ScheduleRepository.load(remoteConfig.scheduleUrl)
            delay(AppConfig.SCHEDULE_REFRESH_MS)
        }
    }

    // Ticks once a minute so the current show is recomputed.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000L)
            nowTick += 1
        }
    }

    // Hides the splash after SPLASH_DURATION_MS. If showSplash starts false the effect does
    // nothing, and no code here sets it true again.
    LaunchedEffect(showSplash) {
        if (showSplash) {
            delay(AppConfig.SPLASH_DURATION_MS)
            showSplash = false
        }
    }

    // Runs each time a new controller arrives and gives it the saved volume. Without this, the
    // slider would show a value the new controller was never given.
    LaunchedEffect(controller) {
        controller?.volume = volume
    }

    val palette = if (isLightMode) LightPalette else DarkPalette
    // Recomputed when the schedule object changes or nowTick advances. nowTick is read only here,
    // as a key, so the current show is worked out again each minute.
    val currentShow = remember(radioSchedule, nowTick) { ScheduleRepository.currentShow(radioSchedule) }

    // While the splash shows, RadioWithDrawer is not composed, so the player page and its effects
    // start only after the splash ends.
    if (showSplash) {
        SplashScreen(palette = palette, config = remoteConfig)
    } else {
        // The settings callbacks share one pattern: set the state so the UI recomposes at once,
        // then save through the edit extension, which applies asynchronously by default. The
        // volume callback also pushes the value to the connected controller, if there is one.
        RadioWithDrawer(
            controller = controller,
            config = remoteConfig,
            schedule = radioSchedule,
            currentShow = currentShow,
            palette = palette,
            page = selectedPage,
            onPage = { selectedPage = it },
            lightMode = isLightMode,
            onLightModeChange = { isLightMode = it; preferences.edit { putBoolean("light_mode", it) } },
            splashEnabled = splashEnabled,
            onSplashChange = { splashEnabled = it; preferences.edit { putBoolean("splash_enabled", it) } },
            customBackgrounds = customBackgrounds,
            onCustomBackgroundsChange = { customBackgrounds = it; preferences.edit { putBoolean("custom_backgrounds", it) } },
            volume = volume,
            onVolumeChange = {
                volume = it
                controller?.volume = it
                preferences.edit { putFloat("volume", it) }
            }
        )
    }
}

/**
 * Full-screen splash: the logo, 72% of the width and 220 dp high, over a gradient, with the
 * config's tagline below it.
 */
@Composable
private fun SplashScreen(
    palette: Palette,
    config: RemoteAppConfig,
) {
    // Because background is listed twice, the upper colour fades out over the top half of the
    // height and the lower half stays a flat background colour.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        palette.upper,
                        palette.background,
                        palette.background,
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            RemoteLogo(
                url = config.logoUrl,
                modifier = Modifier
                    .fillMaxWidth(0.72f)
                    .height(220.dp),
                fallbackColor = palette.ice,
            )
            Spacer(Modifier.height(18.dp))
            Text(
                text = config.tagline,
                color = palette.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp,
            )
        }
    }
}

/**
 * Wraps the current page in a modal drawer. The drawer state and a coroutine scope live here
 * because opening and closing are suspend calls, which have to be launched from a scope both by
 * the drawer's callbacks and by the pages' menu buttons.
 */
@Composable
private fun RadioWithDrawer(
    controller: MediaController?,
    config: RemoteAppConfig,
    schedule: RadioSchedule,
    currentShow: RadioShow?,
    palette: Palette,
    page: AppPage,
    onPage: (AppPage) -> Unit,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashEnabled: Boolean,
    onSplashChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()
    // Navigating from the drawer sets the page first and then starts the close animation, so the
    // new page is already behind the drawer as it slides away.
    ModalNavigationDrawer(
        drawerContent = {
            FantasyDrawer(
                config = config,
                palette = palette,
                lightMode = lightMode,
                onLightModeChange = onLightModeChange,
                splashEnabled = splashEnabled,
                onSplashChange = onSplashChange,
                customBackgrounds = customBackgrounds,
                onCustomBackgroundsChange = onCustomBackgroundsChange,
                onPage = { selected ->
                    onPage(selected)
                    coroutineScope.launch { drawerState.close() }
                },
                onClose = { coroutineScope.launch { drawerState.close() } },
            )
        },
        drawerState = drawerState,
    ) {
        // Zero window insets and a transparent container leave the whole area to the Box below;
        // the padding the Scaffold supplies is not used.
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(0),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // AppBackground comes first in the Box, so it is drawn beneath whichever page is
                // shown.
                AppBackground(
                    config = config,
                    palette = palette,
                    customBackgrounds = customBackgrounds,
                ) {}
                // A positional call, so the order must match RadioWithDrawerContent's parameter
                // list. That function takes the scope and drawer state so each page's menu button
                // can open the drawer.
                RadioWithDrawerContent(page, controller, config, currentShow, palette, customBackgrounds, volume, onVolumeChange, coroutineScope, drawerState, schedule, onPage)
            }
        }
    }
}

private fun currentConfig(state: MutableState<RemoteAppConfig>): RemoteAppConfig {
    return state.value
}

private fun currentSchedule(state: MutableState<RadioSchedule>): RadioSchedule {
    return state.value
}

private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}

private fun isLightMode(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setLightModeState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSplashEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSplashEnabledState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCustomBackgrounds(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCustomBackgroundsState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun booleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentPage(state: MutableState<AppPage>): AppPage {
    return state.value
}

private fun currentVolume(state: MutableState<Float>): Float {
    return state.value
}

private fun setVolumeState(state: MutableState<Float>, value: Float) {
    state.value = value
}

// The save functions update the UI state and persist the new setting.
private fun saveLightMode(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setLightModeState(state, value)
    preferences.edit().putBoolean("light_mode", value).apply()
}

private fun saveSplashEnabled(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setSplashEnabledState(state, value)
    preferences.edit().putBoolean("splash_enabled", value).apply()
}

private fun saveCustomBackgrounds(preferences: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    setCustomBackgroundsState(state, value)
    preferences.edit().putBoolean("custom_backgrounds", value).apply()
}

private fun saveVolume(controller: MediaController?, preferences: SharedPreferences, state: MutableState<Float>, value: Float) {
    setVolumeState(state, value)
    controller?.volume = value
    preferences.edit().putFloat("volume", value).apply()
}

// Switches to the picked page, then closes the drawer.
private fun pickPage(onPage: (AppPage) -> Unit, scope: CoroutineScope, state: DrawerState, page: AppPage) {
    onPage(page)
    scope.launch { state.close() }
}

private fun closeDrawer(scope: CoroutineScope, state: DrawerState) {
    scope.launch { state.close() }
}

/**
 * Picks the screen for the current page. The schedule and about screens get a back action that
 * returns to PLAYER, and every screen gets a menu action that launches drawerState.open() in the
 * shared scope.
 */
@Composable
private fun RadioWithDrawerContent(
    page: AppPage,
    controller: MediaController?,
    config: RemoteAppConfig,
    currentShow: RadioShow?,
    palette: Palette,
    customBackgrounds: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    schedule: RadioSchedule,
    onPage: (AppPage) -> Unit,
) {
    when (page) {
        AppPage.PLAYER -> PlayerScreen(controller, config, currentShow, palette, customBackgrounds, volume, onVolumeChange, { scope.launch { drawerState.open() } })
        AppPage.SCHEDULE -> ScheduleScreen(config, schedule, currentShow, palette, customBackgrounds, { onPage(AppPage.PLAYER) }, { scope.launch { drawerState.open() } })
        AppPage.ABOUT -> AboutScreen(config, palette, customBackgrounds, { onPage(AppPage.PLAYER) }, { scope.launch { drawerState.open() } })
    }
}

/**
 * Drawer sheet 86% of the screen wide, in the palette's drawer colour; the settings and navigation
 * callbacks pass straight through to FantasyDrawerSheet.
 */
@Composable
private fun FantasyDrawer(
    config: RemoteAppConfig,
    palette: Palette,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashEnabled: Boolean,
    onSplashChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit,
    onPage: (AppPage) -> Unit,
    onClose: () -> Unit,
) {
    ModalDrawerSheet(
        modifier = Modifier.fillMaxWidth(0.86f),
        drawerContainerColor = palette.drawer,
    ) {
        // Arguments are passed by position and their order differs from this function's own
        // parameters, so it must follow FantasyDrawerSheet's parameter list.
        FantasyDrawerSheet(
            config,
            palette,
            onClose,
            onPage,
            lightMode,
            onLightModeChange,
            splashEnabled,
            onSplashChange,
            customBackgrounds,
            onCustomBackgroundsChange,
        )
    }
}

/**
 * Play/pause button and status line. isPlaying sets the colours and the symbol, while
 * connectionLost and buffering change only the status text; PlayerScreen fills these from its
 * error and loading states.
 */
@Composable
private fun LazyItemScope.playerControlsItem(
    palette: Palette,
    controller: MediaController?,
    isPlaying: Boolean,
    connectionLost: Boolean,
    buffering: Boolean,
) {
    // The button is disabled while controller is null, so taps do nothing until the connection
    // completes.
    Surface(
        shape = CircleShape,
        color = if (isPlaying) palette.live else palette.brand,
        tonalElevation = 0.dp,
        shadowElevation = 14.dp,
        modifier = Modifier
            .size(118.dp)
            .clickable(enabled = controller != null) {
                // The tap reads isPlaying from the controller at that moment instead of the
                // isPlaying parameter, so it toggles the player's actual state even if the
                // listener-fed value lags behind.
                controller?.let {
                    if (it.isPlaying) it.pause() else it.play()
                }
            },
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                if (isPlaying) "Ⅱ" else "▶",
                color = Color.White,
                fontSize = if (isPlaying) 43.sp else 49.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status dot: the live colour while playing, muted otherwise.
        Box(
            modifier = Modifier
                .size(9.dp)
                .clip(CircleShape)
                .background(if (isPlaying) palette.live else palette.muted),
        )
        // when takes the first true case, so earlier cases win. With no controller the line reads
        // CONNECTING whatever the other flags say, and with connectionLost and buffering both true
        // it reads CONNECTION LOST.
        Text(
            when {
                controller == null -> "CONNECTING…"
                connectionLost -> "CONNECTION LOST · RECONNECTING…"
                buffering -> "BUFFERING…"
                isPlaying -> "LIVE · PLAYING"
                else -> "READY TO PLAY"
            },
            color = if (isPlaying) palette.ice else palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.3.sp,
        )
    }
    Spacer(Modifier.height(18.dp))
}

/**
 * Each visible action gets weight 1, so the actions share the width equally: with only sleep and
 * share shown, each takes half. The spacer below is added even when all three are hidden.
 */
@Composable
private fun LazyItemScope.quickActionsItem(
    config: RemoteAppConfig,
    palette: Palette,
    context: Context,
    sleepMinutes: Int,
    sleepPickerVisible: MutableState<Boolean>,
) {
    // Main player quick actions, each shown only when enabled in the remote config.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // GO LIVE goes to PlaybackService as an intent, not through the controller.
        if (config.showGoLive) {
            SmallAction("↻ GO LIVE", palette, Modifier.weight(1f)) {
                sendPlaybackAction(context, AppConfig.ACTION_GO_LIVE)
            }
        }
        // sleepPickerVisible is the same state object PlayerScreen reads as showSleepDialog, so
        // setting it here opens SleepDialog there. The label shows the chosen minutes, e.g. 30
        // gives ☾ 30m, until PlayerScreen's countdown sets them back to 0.
        if (config.showSleepTimer) {
            SmallAction(if (sleepMinutes > 0) "☾ ${sleepMinutes}m" else "☾ SLEEP", palette, Modifier.weight(1f)) {
                sleepPickerVisible.value = true
            }
        }
        if (config.showShare) {
            SmallAction("↗ SHARE", palette, Modifier.weight(1f)) {
                shareStation(context, config)
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}

/**
 * openUrl returns early on a blank announcementLink.
 */
private fun announcementClick(context: Context, config: RemoteAppConfig) {
    openUrl(context, config.announcementLink)
}

/**
 * Passed to the player's website button as a remembered lambda; openUrl returns early on a blank
 * websiteUrl.
 */
private fun websiteClick(context: Context, config: RemoteAppConfig) {
    openUrl(context, config.websiteUrl)
}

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
    // DayOfWeek names are upper case: MONDAY becomes monday and then Monday, and the match below
    // ignores case anyway.
    val today = remember {
        LocalDate.now(ZoneId.of("Europe/London")).dayOfWeek.name.lowercase()
            .replaceFirstChar { it.uppercase() }
    }
    // Keyed on schedule, so a new schedule object resets the choice to today or the first day.
    // The selection is the day's index in the list.
    val selectedDay = remember(schedule) {
        // indexOfFirst gives -1 when no day matches today, and coerceAtLeast turns that into 0.
        // With an empty days list the index is also 0, and getOrNull below returns null.
        mutableStateOf(schedule.days.indexOfFirst { it.day.equals(today, ignoreCase = true) }.coerceAtLeast(0))
    }
    val daySchedule = schedule.days.getOrNull(selectedDay.value)
    // This screen draws its own AppBackground under a transparent Scaffold, so the gradient or
    // background image shows behind the list.
    AppBackground(config, palette, customBackgrounds) {
        Scaffold(containerColor = Color.Transparent) { inner ->
            ScheduleContent(schedule, palette, daySchedule, currentShow, onMenu, onBack, inner, selectedDay)
        }
    }
}

// Body of the schedule screen: the header row with its buttons and titles, then either an
// unavailable notice or the day strip and the show list for the selected day.
@Composable private fun ScheduleContent(schedule: RadioSchedule, palette: Palette, day: RadioDay?, currentShow: RadioShow?, onMenu: () -> Unit, onBack: () -> Unit, inner: PaddingValues, selectedDay: MutableState<Int>) {
    // The Scaffold's inner padding is applied first, then 18 dp on each side.
    Column(modifier = Modifier.fillMaxSize().padding(inner).padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            SmallRoundButton("☰", palette, onMenu)
            Spacer(Modifier.width(10.dp))
            SmallRoundButton("‹", palette, onBack)
            Spacer(Modifier.width(14.dp))
            Column { Text("SCHEDULE", color = palette.text, fontSize = 25.sp, fontWeight = FontWeight.Black); Text("Live from schedule.json", color = palette.muted, fontSize = 11.sp) }
        }
        Spacer(Modifier.height(18.dp))
        // An empty days list shows this notice in place of the day strip and the show list.
        if (schedule.days.isEmpty()) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = palette.card.copy(alpha = .94f)) { Text("Schedule unavailable right now.", modifier = Modifier.padding(18.dp), color = palette.muted) }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // Each chip gets its position from indexOf on the days list, and a tap stores that
                // index in selectedDay, which the heading and the show list below read. The
                // selected chip swaps colours: card-coloured text on ice.
                items(schedule.days) { scheduleDay ->
                    val index = schedule.days.indexOf(scheduleDay)
                    val selected = selectedDay.value == index
                    Surface(modifier = Modifier.clickable { selectedDay.value = index }, shape = RoundedCornerShape(10.dp), color = if (selected) palette.ice else palette.card) {
                        Text(scheduleDay.day, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = if (selected) palette.card else palette.text, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // orEmpty leaves the heading blank when no day is selected.
            Text(day?.day.orEmpty(), color = palette.ice, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                // The show equal to currentShow, compared with ==, gets a tinted background and
                // its name in the ice colour.
                items(day?.shows.orEmpty()) { item ->
                    val active = item == currentShow
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = if (active) palette.ice.copy(alpha = .2f) else palette.card) {
                        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(item.time, color = palette.muted, fontSize = 12.sp)
                            Spacer(Modifier.width(12.dp))
                            Text(item.show, color = if (active) palette.ice else palette.text, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

// About screen: a scaffold with a header row of navigation buttons, the logo, the app name and
// version, a description card and the action buttons.
@Composable
private fun AboutScreen(config: RemoteAppConfig, palette: Palette, customBackgrounds: Boolean, onBack: () -> Unit, onMenu: () -> Unit) {
    val context = LocalContext.current
    // The Scaffold's padding is applied before the 22 dp side padding.
    AppBackground(config = config, palette = palette, customBackgrounds = customBackgrounds) {
        Scaffold(containerColor = Color.Transparent) { padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        SmallRoundButton("☰", palette, onMenu)
                        Spacer(Modifier.width(10.dp))
                        SmallRoundButton("‹", palette, onBack)
                    }
                    Spacer(Modifier.height(16.dp))
                    RemoteLogo(config.logoUrl, Modifier.fillMaxWidth(0.66f).height(150.dp), palette.ice)
                    Text("Fantasy Radio Android", color = palette.text, fontSize = 23.sp, fontWeight = FontWeight.Black)
                    // The version is a literal here and again in the drawer footer, so the two are
                    // edited separately.
                    Text("Version 2.2.0", color = palette.ice, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(18.dp))
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = palette.card.copy(alpha = 0.94f)) {
                        Column(Modifier.padding(18.dp)) {
                            Text("Listen to Fantasy Radio UK anywhere. Background playback, schedule, sleep timer, GO LIVE reconnect, station links and remotely controlled seasonal / memorial backgrounds.", color = palette.text, fontSize = 14.sp)
                            Spacer(Modifier.height(12.dp))
                            Text("No account required.", color = palette.muted, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // On a blank websiteUrl, openUrl returns early and the button does nothing.
                    Button(onClick = { openUrl(context, config.websiteUrl) }, content = { Text("Open Website") })
                    // The privacy link appears only when privacyUrl holds non-blank text, while
                    // the website button is always shown whatever websiteUrl holds.
                    if (config.privacyUrl.isNotBlank()) {
                        TextButton(onClick = { openUrl(context, config.privacyUrl) }, content = { Text("Privacy Policy") })
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Draws the gradient, then, if an image is available, the image cropped to fill with a translucent
 * overlay on it, and finally the content on top. The image URL is used only when the user allows
 * custom backgrounds and the config reports an active background; otherwise an empty URL is
 * passed.
 */
@Composable
private fun AppBackground(
    config: RemoteAppConfig,
    palette: Palette,
    customBackgrounds: Boolean,
    content: @Composable () -> Unit
) {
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
        // When rememberRemoteImage yields null, only the gradient is drawn behind the content.
        if (backgroundImage != null) {
            Image(
                bitmap = backgroundImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The overlay colour follows the palette by value equality: black at
            // backgroundOverlayDark alpha for DarkPalette, white at backgroundOverlayLight alpha
            // for any other palette. A dark alpha of 0.4, for example, leaves the image at 60%
            // strength over black.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(if (palette == DarkPalette) Color.Black.copy(alpha = config.backgroundOverlayDark) else Color.White.copy(alpha = config.backgroundOverlayLight))
            )
        }
        content()
    }
}

/**
 * Shows the remote logo fitted inside the given bounds. Whenever no bitmap is available it shows
 * fixed text centred in the same modifier, so the layout keeps its size either way.
 */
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
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text("SKYLINE WAVES", color = fallbackColor, fontSize = 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        }
    }
}

/**
 * One promo entry: title and subtitle for the text card, an image address, and the link opened on
 * tap.
 */
data class PromoAd(val title: String, val subtitle: String, val image: String, val link: String)
/**
 * rotateSeconds is how long each ad stays on screen. The defaults give an empty list, so nothing
 * shows until a load returns ads.
 */
data class PromoConfig(val rotateSeconds: Int = 10, val ads: List<PromoAd> = emptyList())

// Promo strip: loads the promo config for a URL, rotates through the ads on a timer,
// and draws the current ad as a clickable card.
@Composable
private fun PromoStrip(palette: Palette, url: String) {
    val context = LocalContext.current
    /**
     * Both are keyed on url, so a new url starts again from an empty config and the first ad.
     */
    var config by remember(url) { mutableStateOf(PromoConfig()) }
    var index by remember(url) { mutableIntStateOf(0) }

    // Reload the promo config every minute.
    LaunchedEffect(url) {
        while (true) {
            config = PromoRepository.load(url)
            // Clamps the index when a reload shortens the list: if ad 3 is showing and only 2
            // remain, the index returns to 0.
            if (index >= config.ads.size) index = 0
            delay(AppConfig.PROMO_REFRESH_MS)
        }
    }

    /**
     * Restarts only when the ads list or the interval changes by equals. PromoAd is a data class,
     * so reloading identical ads leaves the rotation running. With 3 ads and 10 seconds the index
     * goes 0, then 1 after 10 s, 2 after 20 s and 0 after 30 s.
     */
    LaunchedEffect(config.ads, config.rotateSeconds) {
        index = 0
        // With zero or one ad there is nothing to rotate, and the index stays 0.
        if (config.ads.size <= 1) return@LaunchedEffect
        delay(config.rotateSeconds * 1000L)
        while (true) {
            index = (index + 1) % config.ads.size
            delay(config.rotateSeconds * 1000L)
        }
    }

    /**
     * With no ad at the index, the strip emits no layout and the bottom bar is left empty.
     */
    val ad = config.ads.getOrNull(index) ?: return
    val imageBitmap = rememberRemoteImage(ad.image)
    /**
     * The box is 108 dp tall with an image and 86 dp with the text card, and a tap anywhere on it
     * opens the ad's link.
     */
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (imageBitmap != null) 108.dp else 86.dp)
            .background(palette.card)
            .clickable { openPromoAd(context, ad) },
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

private fun promoStripConfig(state: MutableState<PromoConfig>): PromoConfig = state.value

private fun promoStripIndex(state: MutableIntState): Int = state.intValue

/**
 * A blank link makes openUrl return early, so tapping that ad does nothing.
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
 * Padding comes before size and clickable, so the 44 dp circle sits 16 dp from the start and 14 dp
 * from the top, and only the circle responds to taps.
 */
@Composable
private fun MenuButton(palette: Palette, onClick: () -> Unit) { Surface(modifier = Modifier
        .padding(start = 16.dp, top = 14.dp)
        .size(44.dp)
        .clickable { onClick() }, shape = CircleShape, color = palette.card.copy(alpha = 0.95f), shadowElevation = 5.dp) { Box(contentAlignment = Alignment.Center) { Text("\u2630", color = palette.ice, fontSize = 23.sp, fontWeight = FontWeight.Bold) } } }

/**
 * 40 dp round button with a short text label, used for the menu and back buttons in the schedule
 * and about headers.
 */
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

/**
 * The caller's modifier comes first, so a weight passed from a Row sets the width while this
 * function fixes the height at 44 dp.
 */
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

/**
 * clickable comes before padding, so the 13 dp vertical padding lies inside the tap area.
 */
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

/**
 * The click lambda is remembered per context and url, so recompositions reuse it until either
 * changes.
 */
@Composable
private fun DrawerLink(label: String, url: String, palette: Palette) {
    val context: Context = LocalContext.current
    val openLink = remember(context, url) { { openUrl(context, url) } }
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = openLink).padding(vertical = 13.dp),
        color = palette.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Builds a mailto URI by plain concatenation with the address and starts ACTION_SENDTO;
 * runCatching swallows the exception startActivity throws when no app handles it.
 */
@Composable
private fun DrawerEmail(address: String, palette: Palette) {
    val context = LocalContext.current
    val onClick: () -> Unit = remember(context, address) {
        {
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                )
            }
        }
    }
    Text(
        "✉   Email",
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 13.dp),
        color = palette.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * The caller picks the subtitle from the current value. The Switch only reports the new value
 * through onCheckedChange, and the caller must pass it back as checked for the switch to move.
 */
@Composable
private fun SettingSwitch(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, palette: Palette) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = palette.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = palette.muted, fontSize = 11.sp)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Blank URLs return early. Uri.parse does not validate, and startActivity throws when no activity
 * handles the intent; runCatching swallows that, so a bad link does nothing.
 */
private fun openUrl(context: Context, url: String) {
    if (url.isBlank()) return
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Shares one line of text built from the config: name X and site Y give "Listen to X: Y". The
 * chooser lets the user pick the target app, and any failure is swallowed.
 */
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

/**
 * Sends an explicit intent with the given action to PlaybackService. The minutes extra is added
 * only when sleepMinutes is not null, so GO LIVE carries none, while the sleep picker passes its
 * choice, 0 included.
 */
private fun sendPlaybackAction(context: Context, action: String, sleepMinutes: Int? = null) {
    val intent = Intent(context, PlaybackService::class.java).setAction(action)
    if (sleepMinutes != null) {
        intent.putExtra(AppConfig.EXTRA_SLEEP_MINUTES, sleepMinutes)
    }
    // startService can throw, for example IllegalStateException when a background start is not
    // allowed; runCatching drops the command in that case.
    runCatching { context.startService(intent) }
}

// Drawer sheet content: the header row, the navigation entries, the social and contact
// links, and the settings switches.
@Composable
private fun ColumnScope.FantasyDrawerSheet(
    config: RemoteAppConfig,
    palette: Palette,
    onClose: () -> Unit,
    onNavigate: (AppPage) -> Unit,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashScreen: Boolean,
    onSplashScreenChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit
) {
    // A single LazyColumn holds the header, navigation, links and settings, so the whole drawer
    // scrolls as one list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 22.dp, vertical = 18.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                RemoteLogo(config.logoUrl, Modifier.width(145.dp).height(68.dp), palette.ice)
                Spacer(Modifier.weight(1f))
                Surface(
                    modifier = Modifier.size(42.dp).clickable { onClose() },
                    shape = CircleShape,
                    color = palette.card
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text("✕", color = palette.text, fontSize = 19.sp)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                config.stationName.uppercase(),
                color = palette.ice,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.4.sp
            )
            Text("Links & Settings", color = palette.muted, fontSize = 12.sp)
            Spacer(Modifier.height(14.dp))
            HorizontalDivider(color = palette.muted.copy(alpha = .25f))
        }
        // Navigation entries; Schedule appears only when the config's showSchedule is true.
        drawerPageItems(palette, config.showSchedule, onNavigate)
        item { HorizontalDivider(color = palette.muted.copy(alpha = .25f)) }
        // Website is always listed. Each link below needs both its show flag and a non-blank URL,
        // while privacy depends on its URL alone.
        item { DrawerLink("🌐  Website", config.websiteUrl, palette) }
        if (config.showChat && config.chatUrl.isNotBlank()) {
            item { DrawerLink("💬  Fantasy BlaB!", config.chatUrl, palette) }
        }
        if (config.showSupport && config.supportUrl.isNotBlank()) {
            item { DrawerLink("☕  Buy us a coffee", config.supportUrl, palette) }
        }
        if (config.showFacebook && config.facebookUrl.isNotBlank()) {
            item { DrawerLink("f   Facebook", config.facebookUrl, palette) }
        }
        if (config.showX && config.xUrl.isNotBlank()) {
            item { DrawerLink("𝕏   X / Twitter", config.xUrl, palette) }
        }
        if (config.showEmail && config.email.isNotBlank()) {
            item { DrawerEmail(config.email, palette) }
        }
        if (config.privacyUrl.isNotBlank()) {
            item { DrawerLink("🔒  Privacy", config.privacyUrl, palette) }
        }
        item {
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = palette.muted.copy(alpha = .25f))
            Spacer(Modifier.height(12.dp))
            // Each subtitle is picked from the current value, so it changes as soon as the
            // caller's state updates.
            SettingSwitch(
                "Light mode",
                if (lightMode) "Light colours enabled" else "Dark colours enabled",
                lightMode,
                onLightModeChange,
                palette
            )
            Spacer(Modifier.height(12.dp))
            SettingSwitch(
                "Startup splash screen",
                if (splashScreen) "Shown when the app starts" else "Skipped on startup",
                splashScreen,
                onSplashScreenChange,
                palette
            )
            Spacer(Modifier.height(12.dp))
            SettingSwitch(
                "Show custom backgrounds",
                if (customBackgrounds) "Seasonal / memorial images allowed" else "Always use standard app colours",
                customBackgrounds,
                onCustomBackgroundsChange,
                palette
            )
            Spacer(Modifier.height(22.dp))
            // The same version literal as on the about screen.
            Text("Fantasy Radio Android · v2.2.0", color = palette.muted, fontSize = 11.sp)
            Spacer(Modifier.height(16.dp))
        }
    }
}

// Page entries of the navigation drawer list.
private fun LazyListScope.drawerPageItems(palette: Palette, showSchedule: Boolean, onPage: (AppPage) -> Unit) {
    // Each entry calls onPage, which RadioWithDrawer wraps so that it also closes the drawer.
    item { DrawerAction("\u25b6  Player", palette) { onPage(AppPage.PLAYER) } }
    if (showSchedule) item { DrawerAction("\u25a6  Schedule", palette) { onPage(AppPage.SCHEDULE) } }
    item { DrawerAction("\u24d8  About", palette) { onPage(AppPage.ABOUT) } }
}

/**
 * Keeps the playing, loading and error state fed by a Player.Listener on the controller, along
 * with the sleep timer and its dialog, and hands them to PlayerScreenContent inside the app
 * background.
 */
@Composable
private fun PlayerScreen(
    controller: MediaController?,
    config: RemoteAppConfig,
    currentShow: RadioShow?,
    palette: Palette,
    customBackgrounds: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    onMenu: () -> Unit
) {
    val context = LocalContext.current
    // These three are keyed on controller, so a new controller starts from its current isPlaying
    // and isLoading values and with no error.
    var playing by remember(controller) {
        mutableStateOf(controller?.isPlaying == true)
    }
    var loading by remember(controller) {
        mutableStateOf(controller?.isLoading == true)
    }
    var error by remember(controller) {
        mutableStateOf(false)
    }
    // Kept as a MutableState object so it can be passed down to quickActionsItem; the delegate
    // below reads and writes the same state here.
    val sleepDialogState = remember { mutableStateOf(false) }
    var showSleepDialog by sleepDialogState
    // Not keyed on controller, so a reconnect keeps the value. It is still lost when this screen
    // leaves the composition, for example on switching to another page.
    var sleepMinutes by remember { mutableIntStateOf(0) }
    DisposableEffect(controller) {
        // With no controller there is nothing to listen to, and the disposer does nothing.
        val player = controller ?: return@DisposableEffect onDispose {}
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { playing = isPlaying }
            override fun onPlaybackStateChanged(playbackState: Int) {
                // An idle player with an error sets the flag, and reaching READY or BUFFERING
                // clears it, so the lost-connection text stays until playback gets moving again.
                if (playbackState == Player.STATE_IDLE && player.playerError != null) error = true
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                    error = false
                }
            }

            override fun onPlayerError(playerError: PlaybackException) {
                error = true
            }

            override fun onIsLoadingChanged(isLoading: Boolean) { loading = isLoading }
        }
        player.addListener(listener)
        // Read again after the listener is added, so a change between the remember above and
        // registration is not missed.
        playing = player.isPlaying
        loading = player.isLoading
        // Removing the listener when the controller changes or the screen leaves stops the old
        // controller from writing to this state.
        onDispose { player.removeListener(listener) }
    }
    // Clears the sleep timer once the selected number of minutes has passed.
    LaunchedEffect(sleepMinutes) {
        // Keyed on sleepMinutes, so picking another value cancels the running wait and starts a
        // new one. Picking the value already set changes no state, so the wait keeps going.
        // Choosing 30, for example, waits 1,800,000 ms before the label returns to SLEEP.
        if (sleepMinutes > 0) {
            delay(sleepMinutes * 60_000L)
            sleepMinutes = 0
        }
    }
    if (showSleepDialog) {
        SleepDialog(
            sleepMinutes,
            { minutes ->
                sleepMinutes = minutes
                // The same minutes, 0 for Off, go to PlaybackService with ACTION_SET_SLEEP; the
                // countdown on this screen only drives the label.
                sendPlaybackAction(context, AppConfig.ACTION_SET_SLEEP, minutes)
                showSleepDialog = false
            },
            { showSleepDialog = false },
            palette
        )
    }
    AppBackground(config, palette, customBackgrounds) {
        // A positional call whose order must match PlayerScreenContent: error goes in as
        // connectionLost and loading as buffering.
        PlayerScreenContent(config, customBackgrounds, palette, currentShow, controller, playing, error, loading, volume, onVolumeChange, context, sleepMinutes, sleepDialogState, onMenu)
    }
}

// The player screen's scaffold: a promo strip as the bottom bar,
// and a box with the menu button and the lazy list of the player's content.
@Composable
private fun PlayerScreenContent(
    config: RemoteAppConfig,
    customBackgrounds: Boolean,
    palette: Palette,
    currentShow: RadioShow?,
    controller: MediaController?,
    isPlaying: Boolean,
    connectionLost: Boolean,
    buffering: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    context: Context,
    sleepMinutes: Int,
    sleepPickerVisible: MutableState<Boolean>,
    onMenuClick: () -> Unit
) {
    // The promo strip fills the bottom bar, and innerPadding keeps the list clear of it.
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
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A positional call, so the order must match playerScreenItems, with isPlaying,
                // connectionLost and buffering in that order.
                playerScreenItems(
                    config,
                    customBackgrounds,
                    palette,
                    currentShow,
                    controller,
                    isPlaying,
                    connectionLost,
                    buffering,
                    volume,
                    onVolumeChange,
                    context,
                    sleepMinutes,
                    sleepPickerVisible
                )
            }

            // Box stacks its children in order, so this button, declared after the list, is drawn
            // over it and gets the touches that fall on it.
            MenuButton(palette, onMenuClick)
        }
    }
}

// A plain gap that keeps the list's first item below the menu button (14 dp inset + 44 dp).
@Composable
private fun MenuButtonGap() {
    Spacer(Modifier.height(58.dp))
}

// Adds the header, now-playing card, volume row, notices and the website button to the player list.
private fun LazyListScope.playerScreenItems(
    config: RemoteAppConfig,
    customBackgrounds: Boolean,
    palette: Palette,
    nowPlaying: RadioShow?,
    controller: MediaController?,
    isPlaying: Boolean,
    connectionLost: Boolean,
    buffering: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    context: Context,
    sleepMinutes: Int,
    sleepPickerVisible: MutableState<Boolean>
) {
    // The first item reserves space so the logo starts below the menu button drawn over the list.
    item { MenuButtonGap() }
    item {
        RemoteLogo(
            config.logoUrl,
            Modifier.fillMaxWidth(0.66f).height(150.dp),
            palette.ice
        )
    }
    item {
        Text(
            config.tagline,
            color = palette.muted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.5.sp
        )
        Spacer(Modifier.height(18.dp))
    }
    item {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = palette.card.copy(alpha = 0.92f)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "NOW PLAYING",
                    color = palette.ice,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 2.sp
                )
                Spacer(Modifier.height(5.dp))
                // A null show or a blank name falls back to the fixed title.
                Text(
                    nowPlaying?.show?.takeIf { it.isNotBlank() } ?: "Sample Station",
                    color = palette.text,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                // A non-blank dj gives "with" plus the name, so Sam becomes "with Sam"; otherwise
                // the fixed subtitle shows.
                Text(
                    nowPlaying?.dj?.takeIf { it.isNotBlank() }?.let { "with $it" } ?: "Live Radio",
                    color = palette.muted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(Modifier.height(18.dp))
    }
    item {
        playerControlsItem(
            palette,
            controller,
            isPlaying,
            connectionLost,
            buffering
        )
    }
    // The volume row appears only when showVolume is set. The saved volume still goes to the
    // controller when the row is hidden.
    if (config.showVolume) {
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = palette.card.copy(alpha = 0.90f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("🔊", fontSize = 16.sp)
                    // The Slider's default 0..1 range matches the stored volume, and each move
                    // calls onVolumeChange, which updates the state, the controller and
                    // preferences.
                    Slider(value = volume, onValueChange = onVolumeChange, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                    // toInt truncates, so 0.456 shows as 45%.
                    Text("${(volume * 100).toInt()}%", color = palette.muted, fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    item {
        quickActionsItem(
            config,
            palette,
            context,
            sleepMinutes,
            sleepPickerVisible
        )
    }
    // The card needs both announcementEnabled and non-blank text.
    if (config.announcementEnabled && config.announcementText.isNotBlank()) {
        item {
            // Taps are enabled only when there is a link, and the button text below is shown under
            // the same condition.
            val hasLink = !config.announcementLink.isBlank()
            // Remembered per context and config, so a new config object gives a new lambda.
            val openLink = remember(context, config) { { announcementClick(context, config) } }
            Surface(
                modifier = Modifier.fillMaxWidth().clickable(enabled = hasLink, onClick = openLink),
                shape = RoundedCornerShape(10.dp),
                color = palette.brand.copy(alpha = 0.92f)
            ) {
                Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
                    Text(
                        "STATION NOTICE",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                    Text(
                        config.announcementText,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    if (config.announcementLink.isNotBlank()) {
                        Text(
                            config.announcementButton,
                            modifier = Modifier.padding(top = 5.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    // Uses the same test AppBackground applies to choose its image URL, plus a non-blank caption,
    // so the caption appears only while a background URL is in use.
    if (customBackgrounds && config.backgroundActive() && config.backgroundCaption.isNotBlank()) {
        item {
            Surface(shape = RoundedCornerShape(9.dp), color = Color.Black.copy(alpha = .55f)) {
                Text(
                    config.backgroundCaption,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    item {
        // Opens websiteUrl through websiteClick; the label is fixed text that does not depend on
        // that URL.
        Button(
            onClick = remember(context, config) { { websiteClick(context, config) } },
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = palette.card.copy(alpha = 0.94f))
        ) {
            Text(
                "VISIT SAMPLESTATION.EXAMPLE",
                color = palette.ice,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}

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
