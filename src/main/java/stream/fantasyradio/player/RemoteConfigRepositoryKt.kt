package stream.fantasyradio.player

/**
 * Renaming either constant orphans the cached config, and the next offline start falls back to
 * defaults.
 */
private const val CONFIG_PREFS = "fantasy_radio_remote_config"

private const val CONFIG_CACHE_KEY = "cached_json"
