/*
 * Launches MainActivity under Robolectric with native graphics against the stub server, waits
 * until a list has rendered, then writes a PNG of the root to target/start.png. The server starts
 * in the constructor, before any rule runs. Rule order 0 binds the playback service before rule
 * order 1 starts the activity, so the activity's player controller connects to this test's
 * service.
 */
package `fun`.melrivik.music

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import `fun`.melrivik.music.stylelab.bindPlayback
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): starts the stub server, launches
 * MainActivity under Robolectric and saves what it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    init { TestServer.ensureStarted() }

    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // A node with a scroll action is the readiness signal that some list has rendered; the
        // test fails if none appears within 30 s.
        compose.waitUntil(30_000) { compose.onAllNodes(androidx.compose.ui.test.hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        // Moves the compose clock 2 s ahead so running animations finish before the capture.
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
        val out = File("target/start.png")
        out.outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("AppStart: saved ${out.absolutePath}")
    }
}
