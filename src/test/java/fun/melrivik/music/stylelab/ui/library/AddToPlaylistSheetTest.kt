/*
 * Tests the add-to-playlist sheet from Now Playing. The setup runs straight through the
 * repository: it logs in a guest and creates one playlist that already holds the first featured
 * track and one that is empty. The test plays that track from Home, uses the sheet to add it to
 * the empty playlist, then creates a third playlist through the sheet's dialog. After each step it
 * polls the server's playlists until exactly the expected titles hold the track.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.stylelab.bindPlayback
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The add-to-playlist sheet opened from Now Playing for the current track, as a fresh guest. The
 * width stays at 320dp for the create dialog's text field (see PlaylistDetailScreenTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AddToPlaylistSheetTest {
    /**
     * Runs in the constructor, before the rules launch the activity.
     */
    init { TestServer.ensureStarted() }

    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads every playlist from the server and returns, as a set, the titles of those holding the
     * track, so the order of playlists does not matter.
     */
    private fun titlesHolding(trackId: String) = runBlocking {
        MusicRepository.playlists().filter { pl -> pl.tracks.any { it.id == trackId } }.map { it.title }.toSet()
    }

    @Test
    fun addsTheCurrentTrackCreatesAndAddsButNeverAddsItTwice() {
        // The !! fails with an exception if playlist creation returns null.
        val track = runBlocking {
            runGuestLogin { assertTrue("guest login", it) }
            val track = MusicRepository.featured().first()
            MusicRepository.addTrackToPlaylist(MusicRepository.createPlaylist("Has It")!!.id, track)
            MusicRepository.createPlaylist("Empty One")
            track
        }
        // Home's weekly chart lists it first; a tap plays it and opens Now Playing.
        waitFor(track.title)
        compose.onAllNodesWithText(track.title).onFirst().performClick()
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == track.id }
        compose.onNodeWithContentDescription("افزودن به پلی‌لیست").performClick()

        // Waits for the sheet's already-added marker; the row for the playlist that holds the
        // track must be disabled, so it cannot be added twice.
        waitFor("قبلاً اضافه شده")
        compose.onNode(hasText("Has It")).assertIsNotEnabled()
        compose.onNodeWithText("Empty One").performClick()
        // Polls the server, because adding is asynchronous; exactly the two existing playlists
        // must now hold the track.
        compose.waitUntil(30_000) { titlesHolding(track.id) == setOf("Has It", "Empty One") }

        // The sheet is opened again. Both existing playlists now hold the track, so this step
        // checks the create-and-add path only.
        compose.onNodeWithContentDescription("افزودن به پلی‌لیست").performClick()
        compose.onNodeWithText("ساخت پلی‌لیست جدید").performClick()
        // The dialog's window may come up a frame later.
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Fresh Mix")
        compose.onNodeWithText("ساختن و افزودن").performClick()
        // The new playlist must hold the track along with the two earlier ones.
        compose.waitUntil(30_000) { titlesHolding(track.id) == setOf("Has It", "Empty One", "Fresh Mix") }
    }
}
