package stream.fantasyradio.player

import android.content.ComponentName
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture

class MainActivity : ComponentActivity() {

    private var controllerFuture: ListenableFuture<MediaController>? = null
    private val controllerState = mutableStateOf<MediaController?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                FantasyRadioApp(controller = controllerState.value)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Connected in onStart and released in onStop, so the app holds a controller only while
        // visible.
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        // Runs on the main thread to update Compose state; if connecting fails, runCatching leaves
        // the controller null.
        future.addListener(
            { runCatching { controllerState.value = future.get() } },
            ContextCompat.getMainExecutor(this)
        )
        controllerFuture = future
    }

    override fun onStop() {
        controllerFuture?.let(MediaController::releaseFuture)
        controllerFuture = null
        // Cleared so the UI never calls a released controller.
        controllerState.value = null
        super.onStop()
    }
}
