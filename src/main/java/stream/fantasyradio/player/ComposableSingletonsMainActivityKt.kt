package stream.fantasyradio.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the main activity's screens and dialogs.
object `ComposableSingletons$MainActivityKt` {

    // Trailing space at the end of the station list.
    private val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(68.dp))
    }

    /**
     * The RowScope receiver means this and the next two run as content of a Row-based slot, so
     * only the label text is supplied.
     */
    private val websiteButton: @Composable RowScope.() -> Unit = {
        Text("Website")
    }

    private val privacyPolicy: @Composable RowScope.() -> Unit = {
        Text("Privacy policy")
    }

    private val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Has no receiver scope, so this and the next fit slots typed as plain composable lambdas.
     */
    private val sleepTimerTitle: @Composable () -> Unit = {
        Text("Sleep timer")
    }

    /**
     * The padding is on the text itself, adding 12dp on every side inside whatever slot hosts it.
     */
    private val turnOffSleepTimer: @Composable () -> Unit = {
        Text(
            "Turn sleep timer off",
            modifier = Modifier.padding(12.dp),
        )
    }

    /**
     * Each getter returns the stored val, so every call yields the same lambda object; building
     * the lambda inside the getter would create a new one per call.
     */
    fun `getLambda$_1839918201$app`(): @Composable LazyItemScope.() -> Unit =
        spacerItem

    fun `getLambda$_187863068$app`(): @Composable RowScope.() -> Unit =
        websiteButton

    fun `getLambda$2012364156$app`(): @Composable RowScope.() -> Unit =
        privacyPolicy

    fun `getLambda$_1723744381$app`(): @Composable RowScope.() -> Unit =
        cancelButton

    fun `getLambda$_532189878$app`(): @Composable () -> Unit =
        sleepTimerTitle

    fun `getLambda$310338972$app`(): @Composable () -> Unit =
        turnOffSleepTimer
}
