/*
 * One schedule entry holding time, show name and DJ as plain strings.
 */
package stream.fantasyradio.player

data class RadioShow(
    val time: String,
    val show: String,
    val dj: String
)
