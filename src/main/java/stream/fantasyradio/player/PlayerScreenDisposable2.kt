/*
 * Removes the listener from the controller when the effect is disposed, so a dismissed screen's
 * states stop receiving player callbacks.
 */
package stream.fantasyradio.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.session.MediaController

class PlayerScreenDisposable2(
    private val controller: MediaController,
    private val listener: PlayerListener,
) : DisposableEffectResult {

    override fun dispose() = controller.removeListener(listener)
}
