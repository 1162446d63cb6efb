/*
 * Groups one day's label with the list of shows scheduled on it.
 */
package stream.fantasyradio.player

data class RadioDay(
    val day: String,
    val shows: List<RadioShow>
)
