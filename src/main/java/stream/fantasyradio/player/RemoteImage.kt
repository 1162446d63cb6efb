/*
 * Loads a bitmap from a URL for Compose on the IO dispatcher, yielding null while loading, for a
 * blank URL, or on any failure.
 */
package stream.fantasyradio.player

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberRemoteImage(url: String): ImageBitmap? = produceState<ImageBitmap?>(initialValue = null, key1 = url) {
    value = if (url.isBlank()) null else withContext(Dispatchers.IO) {
        runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8_000
                readTimeout = 8_000
                requestMethod = "GET"
                instanceFollowRedirects = true
                useCaches = false
                setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) SampleStation/2.2")
            }
            try {
                // A non-2xx status returns null from the runCatching block without decoding the
                // body.
                if (connection.responseCode !in 200..299) return@runCatching null
                // decodeStream returns null for data it cannot decode, so the state stays null.
                BitmapFactory.decodeStream(connection.inputStream)?.asImageBitmap()
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }
}.value
