/*
 * Holds the ordered days of the schedule, empty when constructed without arguments.
 */
package stream.fantasyradio.player

data class RadioSchedule(
    val days: List<RadioDay> = emptyList()
)
