package stream.fantasyradio.player

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, not a test: `mvn -q test -Dtest=RunApp -Dsteps='☰;▦  Schedule'`.
 * AppHost does the phone's part. Steps, split at ';': a text on screen to tap, `wait=N` (N seconds
 * of the app's clock), `volume=F` (0..1), `switch=TITLE` (the switch in the row titled TITLE) or
 * `restart`. The screen is printed after each.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    private val host = AppHost()
    private var printedActivities = 0

    @Test
    fun run() {
        host.start()
        print("start")
        host.settle(4_000)
        print("after a few seconds")
        for (step in System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }) {
            try {
                when {
                    step.startsWith("wait=") -> host.advance(step.substringAfter('=').toLong() * 1_000).settle()
                    step.startsWith("volume=") -> host.volume(step.substringAfter('=').toFloat())
                    step.startsWith("switch=") -> host.toggle(step.substringAfter('='))
                    step == "restart" -> host.start()
                    else -> host.tap(step)
                }
            } catch (failure: AssertionError) {
                println(failure.message)
                host.close()
                throw failure
            }
            print(step)
        }
        host.close()
    }

    private fun print(step: String) {
        println("== screen after: $step")
        host.texts().forEach(::println)
        for (intent in host.openedActivities.drop(printedActivities)) {
            val shared = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            println("-> activity: ${intent.action} ${intent.data ?: ""} ${shared?.getStringExtra(Intent.EXTRA_TEXT) ?: ""}".trimEnd())
        }
        printedActivities = host.openedActivities.size
    }
}
