package stream.fantasyradio.player

import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaSessionService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Test host: does the phone's part for the app under Robolectric. It binds MainActivity's
 * MediaController to a PlaybackService, hands the service each intent the app starts it with,
 * records the activities the app asks the system to open, reads the screen and touches it.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    private val serviceController = Robolectric.buildService(PlaybackService::class.java).create()
    val service: PlaybackService = serviceController.get()
    val serviceIntents = mutableListOf<Intent>()
    val openedActivities = mutableListOf<Intent>()
    private var activityController: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = activityController!!.get()

    init {
        val bind = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, PlaybackService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, PlaybackService::class.java), service.onBind(bind))
    }

    /** The player behind the service's session, once a controller has connected. */
    val player get() = service.sessions.single().player

    fun prefs(name: String) = app.getSharedPreferences(name, 0)

    /** Hands the app a config as its cached copy, the way it reads one offline. */
    fun cacheConfig(json: String) = prefs("fantasy_radio_remote_config").edit().putString("cached_json", json).commit()

    /**
     * Starts the app with [config] as its cached config and the splash off, and waits until the
     * config's tagline (a test one unless given) shows.
     */
    fun open(vararg config: Pair<String, Any>): AppHost {
        val settings = mapOf<String, Any>("tagline" to "TEST STATION") + config
        cacheConfig(json(*settings.toList().toTypedArray()))
        prefs("fantasy_radio_v22").edit().putBoolean("splash_enabled", false).commit()
        return start().await(settings.getValue("tagline").toString())
    }

    /** Starts MainActivity through onCreate, onStart and onResume; a running one is finished first. */
    fun start(): AppHost {
        finishActivity()
        activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return this
    }

    /** Ends the activity and the service, as the end of the app's process does (sessions are kept per process). */
    fun close() {
        finishActivity()
        serviceController.destroy()
    }

    private fun finishActivity() = activityController?.let { it.get().finish(); it.pause().stop().destroy() }

    /** Lets [millis] of the app's clock pass: its LaunchedEffect delays and the service's timer alike. */
    fun advance(millis: Long): AppHost {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        forward()
        return this
    }

    /** Lets real time pass too, so answers that arrive on the network threads reach the screen. */
    fun settle(realMillis: Long = 300): AppHost {
        val end = System.currentTimeMillis() + realMillis
        do {
            Thread.sleep(20)
            advance(20)
        } while (System.currentTimeMillis() < end)
        return this
    }

    /** Waits, in real time, until [text] is on screen (or, with [present] false, until it is not). */
    fun await(text: String, present: Boolean = true, realMillis: Long = 10_000): AppHost {
        val end = System.currentTimeMillis() + realMillis
        while ((text in texts()) != present && System.currentTimeMillis() < end) settle(100)
        return this
    }

    private fun forward() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: break
            serviceIntents += intent
            service.onStartCommand(intent, 0, serviceIntents.size)
        }
        while (true) openedActivities += shadow.nextStartedActivity ?: break
    }

    /** The windows on screen, top one last: the activity's, then an open dialog's. */
    private fun windows(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return listOfNotNull(activity.window.decorView, dialog)
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /** The nodes that show on screen, in the top window, top to bottom. */
    fun nodes(): List<Pair<View, SemanticsNode>> = windows().flatMap { window ->
        val root = composeRoot(window) ?: return@flatMap emptyList()
        root.view.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = Rect(0, 0, window.width, window.height)
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .filter { val b = it.boundsInWindow; b.width > 0 && screen.intersects(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt()) }
            .sortedWith(compareBy({ it.boundsInWindow.top }, { it.boundsInWindow.left }))
            .map { window to it }
    }

    private fun textsOf(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Every text on screen, top to bottom, dialogs included. */
    fun texts(): List<String> = nodes().flatMap { textsOf(it.second) }

    /** Taps [text] with a touch at its centre, scrolling it into view first as a finger would. */
    fun tap(text: String): AppHost {
        val (window, node) = find(text) ?: throw AssertionError("not on screen: $text")
        val b = node.boundsInWindow
        touch(window, b.center.x, b.center.y)
        return settle()
    }

    /** Whether [text] is on screen once the page is scrolled as far as it takes to find it. */
    fun shows(text: String) = find(text) != null

    /** Taps the switch in the row titled [title]. */
    fun toggle(title: String): AppHost {
        val (_, label) = find(title) ?: throw AssertionError("not on screen: $title")
        val (window, switch) = nodes().filter { it.second.config.contains(SemanticsProperties.ToggleableState) }
            .minByOrNull { Math.abs(it.second.boundsInWindow.center.y - label.boundsInWindow.center.y) }
            ?: throw AssertionError("no switch by: $title")
        touch(window, switch.boundsInWindow.center.x, switch.boundsInWindow.center.y)
        return settle()
    }

    /** Looks for [text] down the scrolling list, then back up it. */
    private fun find(text: String): Pair<View, SemanticsNode>? {
        for ((forward, swipes) in listOf(true to 6, false to 12)) {
            var swiped = 0
            do {
                nodes().lastOrNull { text in textsOf(it.second) }?.let { return it }
            } while (swiped++ < swipes && swipe(forward))
        }
        return null
    }

    /** Swipes the list that can still scroll that way: up to see what is below, or with [forward] false down to see what is above. */
    private fun swipe(forward: Boolean): Boolean {
        val (window, list) = nodes().lastOrNull { (_, node) ->
            node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)?.let { if (forward) it.value() < it.maxValue() else it.value() > 0f } == true
        } ?: return false
        val b = list.boundsInWindow
        val x = b.center.x
        val from = if (forward) b.bottom - b.height / 6 else b.top + b.height / 6
        val to = if (forward) b.top + b.height / 3 else b.bottom - b.height / 3
        val down = SystemClock.uptimeMillis()
        send(window, down, down, MotionEvent.ACTION_DOWN, x, from)
        for (step in 1..10) send(window, down, down + step * 40L, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10)
        send(window, down, down + 1_000, MotionEvent.ACTION_MOVE, x, to)
        send(window, down, down + 1_000, MotionEvent.ACTION_UP, x, to)
        settle(100)
        return true
    }

    /** Moves the volume slider to [fraction] (0..1) with a press on its track, as a drag starts. */
    fun volume(fraction: Float): AppHost {
        val (window, slider) = nodes().firstOrNull { it.second.config.contains(SemanticsActions.SetProgress) }
            ?: throw AssertionError("not on screen: volume slider")
        val b = slider.boundsInWindow
        val thumb = 10 * app.resources.displayMetrics.density
        touch(window, b.left + thumb + (b.width - 2 * thumb) * fraction, b.center.y)
        return settle()
    }

    private fun touch(window: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        send(window, down, down, MotionEvent.ACTION_DOWN, x, y)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        send(window, down, down + 50, MotionEvent.ACTION_UP, x, y)
    }

    private fun send(window: View, down: Long, time: Long, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(down, time, action, x, y, 0)
        window.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        fun json(vararg pairs: Pair<String, Any>) = org.json.JSONObject(mapOf(*pairs)).toString()

        /**
         * Serves [files] (path to body; a null or absent body answers 404) on 127.0.0.1, noting each
         * request's path and query in [requests]; returns the server and its base URL.
         */
        fun serve(files: Map<String, ByteArray?>, requests: MutableList<String> = mutableListOf()): Pair<HttpServer, String> {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                synchronized(requests) { requests += exchange.requestURI.toString() }
                val body = files[exchange.requestURI.path]
                exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else body.size.toLong())
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            server.start()
            return server to "http://127.0.0.1:${server.address.port}"
        }
    }
}
