package stream.fantasyradio.player

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file can create or read a Palette.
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
