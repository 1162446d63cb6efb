/*
 * Mirrors Media3 player callbacks into three Compose states, so the UI recomposes when playing,
 * loading or error status changes.
 */
package stream.fantasyradio.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val hasErrorState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>,
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
        // Playback resumed, so any earlier error no longer applies
        if (isPlaying) hasErrorState.value = false
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        isLoadingState.value = isLoading
    }

    override fun onPlayerError(error: PlaybackException) {
        // The flag stays true until playback starts again, which clears it in onIsPlayingChanged.
        hasErrorState.value = true
    }
}
