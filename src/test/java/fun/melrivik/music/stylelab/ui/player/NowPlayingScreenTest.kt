package `fun`.melrivik.music.stylelab.ui.player

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlayerRepeatMode
import `fun`.melrivik.music.data.SleepTimer
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.bindPlayback
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Now Playing from MainActivity: a chart track is played from Home, then the screen drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NowPlayingScreenTest {
    init { TestServer.ensureStarted() }

    @get:Rule(order = 0)
    val playback = bindPlayback()

    // v2 runs effects on a standard test dispatcher, so a coroutine resumed from IO (the download's
    // toasts) comes back to the main thread as in the app.
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val state get() = PlayerController.state.value

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Robolectric's clock stands still unless moved on; the player needs it to buffer and play. */
    private fun waitPlayer(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    private fun click(description: String) = compose.onNodeWithContentDescription(description).performClick()

    /** Plays Home's first chart track (Neon Rain, queue = the chart); Now Playing opens on it. */
    private fun playFromHome(): Track {
        waitFor("Neon Rain")
        compose.onAllNodesWithText("Neon Rain").onFirst().performClick()
        compose.waitUntil(30_000) { state.currentTrack?.id == "t-neon-rain" }
        compose.onNodeWithText("Neon Rain").assertExists()
        compose.onNodeWithText("Lumen Drift").assertExists()
        return state.currentTrack!!
    }

    @Test
    fun transportControlsDriveThePlayer() {
        playFromHome()
        // The player itself: state.isPlaying may still hold the last test's value.
        waitPlayer { PlayerController.player?.isPlaying == true }
        while (state.repeatMode != PlayerRepeatMode.OFF) PlayerController.cycleRepeatMode()

        click("تکرار")
        assertEquals(PlayerRepeatMode.ALL, state.repeatMode)
        click("تکرار")
        assertEquals(PlayerRepeatMode.ONE, state.repeatMode)
        click("تکرار")
        assertEquals(PlayerRepeatMode.OFF, state.repeatMode)
        val shuffle = state.shuffle
        click("پخش تصادفی")
        assertEquals(!shuffle, state.shuffle)
        // Off again, so the steps below follow the queue's order.
        click("پخش تصادفی")
        assertEquals(shuffle, state.shuffle)

        click("توقف")
        waitPlayer { !state.isPlaying }

        // Paused, so positions hold still. A tap on the waveform's middle seeks to half the track
        // (the stub's tone, about 2 s); -15 s stops at zero.
        val duration = state.durationMs
        click("موج پخش")
        assertEquals(duration / 2, state.positionMs)
        click("۱۵ ثانیه عقب")
        assertEquals(0L, state.positionMs)
        click("پخش")
        waitPlayer { state.isPlaying }
        // +15 s stops at the end (not 15 s in), so the track ends and the chart's next one plays.
        click("۱۵ ثانیه جلو")
        assertTrue(state.positionMs <= duration)
        waitPlayer { state.currentTrack?.id == "t-baran" }
        compose.onNodeWithText("Sahar Nouri").assertExists()

        click("بعدی")
        compose.waitUntil(30_000) { state.currentTrack?.id == "t-highway-nine" }
        click("قبلی")
        compose.waitUntil(30_000) { state.currentTrack?.id == "t-baran" }

        // The queue opens the library's queue view, listing the chart it plays from.
        click("صف پخش")
        waitFor(IslandAction.QUEUE.label)
        waitFor("Paper Moon")
    }

    @Test
    fun likeAndArtworkDoubleTapReachTheServer() {
        runBlocking { runGuestLogin { assertTrue("guest login", it) } }
        val track = playFromHome()
        fun likedOnServer() = runBlocking { MusicRepository.likes().any { it.id == track.id } }

        click("پسندیدن")
        compose.waitUntil(30_000) { likedOnServer() }
        compose.onAllNodesWithContentDescription(track.title).onFirst().performTouchInput { doubleClick() }
        compose.waitUntil(30_000) { !likedOnServer() }
    }

    @Test
    fun moreMenuCopiesSharesDownloadsAndSetsTheSleepTimer() {
        val track = playFromHome()
        if (DownloadManager.isDownloaded(track)) DownloadManager.remove(track)
        fun menu(item: String) {
            click("بیشتر")
            compose.onNodeWithText(item).performClick()
        }

        menu("کپی لینک")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(
            "https://player.example/?title=Neon+Rain&artist=Lumen+Drift",
            clipboard.primaryClip!!.getItemAt(0).text.toString(),
        )

        menu("اشتراک‌گذاری")
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Neon Rain — Lumen Drift\n"))

        menu("ذخیره آفلاین")
        compose.waitUntil(30_000) { DownloadManager.isDownloaded(track) }

        menu("تایمر خواب")
        compose.onNodeWithText("15").performClick()
        assertEquals(15, SleepTimer.minutesLeft.value)
        menu("تایمر خواب · 15 دقیقه")
        compose.onNodeWithText("خاموش").performClick()
        assertEquals(0, SleepTimer.minutesLeft.value)
    }
}
