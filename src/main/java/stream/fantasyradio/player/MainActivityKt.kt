package stream.fantasyradio.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Drawer sheet content: the header row, the navigation entries, the social and contact
// links, and the settings switches.
@Composable
private fun ColumnScope.FantasyDrawerSheet(
    config: RemoteAppConfig,
    palette: Palette,
    onClose: () -> Unit,
    onNavigate: (String) -> Unit,
    lightMode: Boolean,
    onLightModeChange: (Boolean) -> Unit,
    splashScreen: Boolean,
    onSplashScreenChange: (Boolean) -> Unit,
    customBackgrounds: Boolean,
    onCustomBackgroundsChange: (Boolean) -> Unit
) {
    // Every entry is its own lazy item, so the optional ones below can be left out of the list
    // entirely.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 22.dp, vertical = 18.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                RemoteLogo(config.logoUrl, Modifier.width(145.dp).height(68.dp), palette.ice)
                // The weighted spacer takes the leftover width, pushing the close button to the
                // right edge.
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
            // Kotlin's uppercase() without a locale is locale-invariant, so the name renders the
            // same on every device language.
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
        item { FantasyDrawerNavigation(palette, onNavigate) }
        // The schedule entry depends only on showSchedule; no URL is checked here.
        if (config.showSchedule) item { FantasyDrawerSchedule(palette, onNavigate) }
        item { FantasyDrawerCommunity(palette, onNavigate) }
        item { HorizontalDivider(color = palette.muted.copy(alpha = .25f)) }
        // Website has no show flag or blank check, so it is always listed.
        item { DrawerLink("🌐  Website", config.websiteUrl, palette) }
        // Each optional link needs both its show flag and a non-blank URL; a whitespace-only URL
        // counts as blank and hides the entry.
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
        // Privacy has no show flag; a non-blank URL alone makes it appear.
        if (config.privacyUrl.isNotBlank()) {
            item { DrawerLink("🔒  Privacy", config.privacyUrl, palette) }
        }
        // The switches share one item so their spacing stays together; each subtitle reflects the
        // current value.
        item {
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = palette.muted.copy(alpha = .25f))
            Spacer(Modifier.height(12.dp))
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
            Text("Fantasy Radio Android · v2.2.0", color = palette.muted, fontSize = 11.sp)
            Spacer(Modifier.height(16.dp))
        }
    }
}
