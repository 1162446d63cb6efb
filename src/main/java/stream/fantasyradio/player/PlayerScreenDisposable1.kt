/*
 * Empty effect cleanup for effects that have nothing to release.
 */
package stream.fantasyradio.player

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenDisposable1 : DisposableEffectResult {

    override fun dispose() = Unit
}
