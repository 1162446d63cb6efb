/*
 * A callable that writes day.day into the shared selected state each time it is invoked.
 */
package stream.fantasyradio.player

import androidx.compose.runtime.MutableState

private class SelectDayAction(
    private val day: RadioDay,
    private val selected: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        selected.value = day.day
    }
}
