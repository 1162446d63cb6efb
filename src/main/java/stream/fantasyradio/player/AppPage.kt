package stream.fantasyradio.player

/**
 * Private, so only code in this file can use these pages.
 */
private enum class AppPage {
    PLAYER,
    SCHEDULE,
    ABOUT,
}
