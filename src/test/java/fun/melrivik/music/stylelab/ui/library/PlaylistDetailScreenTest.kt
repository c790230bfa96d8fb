/*
 * Tests a playlist's detail screen as its owner. Before each test, a guest login creates "Detail
 * Mix" with the first three featured tracks, and the playlist id and tracks are kept in fields.
 * The tests open it through the library, check the queue built by the play and shuffle chips, and
 * then rename, publish, remove a track and delete it. Every server-side effect is read back with
 * server().
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.stylelab.bindPlayback
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A fresh guest's playlist of three chart tracks, opened from the library's playlists. The width
 * stays at Robolectric's default 320dp: wider, a text field in a dialog never gets idle
 * (robolectric/robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PlaylistDetailScreenTest {
    /**
     * Runs in the constructor, before the rules launch the activity.
     */
    init { TestServer.ensureStarted() }

    /**
     * As the outer rule, playback wraps the activity's whole lifetime.
     */
    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var id: String
    private lateinit var tracks: List<Track>
    private lateinit var other: Track

    @Before
    fun playlistOfThreeTracks() = runBlocking {
        runGuestLogin { assertTrue("guest login", it) }
        val chart = MusicRepository.featured()
        tracks = chart.take(3)
        // Taken from the end of the chart, apart from the three tracks picked for the playlist,
        // for use by playOther.
        other = chart.last()
        id = MusicRepository.createPlaylist("Detail Mix")!!.id
        // Every add must return true; otherwise the setup fails before any UI is shown.
        tracks.forEach { assertTrue(MusicRepository.addTrackToPlaylist(id, it)) }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        // A title can appear on more than one node, so the first match is tapped.
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    /**
     * Returns null once the playlist is gone from the server, which is what the delete check waits
     * for.
     */
    private fun server(): PlaylistSummary? = runBlocking { MusicRepository.playlist(id) }

    private fun openPlaylist() {
        compose.onNodeWithContentDescription(DockTab.LIBRARY.labelFa).performClick()
        click(IslandAction.PLAYLISTS.label)
        click("Detail Mix")
        // Waiting for the rename action shows that the detail screen, not the list, is open.
        waitFor("تغییر نام")
    }

    /** Starts another track, so the chip under test must replace the queue. */
    private fun playOther() = compose.runOnUiThread { PlayerController.playFromQueue(listOf(other), other) }

    @Test
    fun playStartsAtTheFirstTrackAndShuffleQueuesTheSameTracks() {
        playOther()
        openPlaylist()
        compose.onNodeWithText("پخش").performClick()
        // The queue must equal the three tracks in playlist order, and play starts at the first of
        // them.
        compose.waitUntil(30_000) { PlayerController.state.value.queue == tracks }
        assertEquals(tracks[0], PlayerController.state.value.currentTrack)

        // The screen is closed and another track is started before the shuffle chip is tapped, so
        // shuffle must replace the queue too.
        compose.onNodeWithContentDescription("بستن").performClick()
        playOther()
        openPlaylist()
        compose.onNodeWithText("تصادفی").performClick()
        // Shuffled order varies, so the queue is compared as a set, and the current track must be
        // the queue's head.
        compose.waitUntil(30_000) { PlayerController.state.value.queue.toSet() == tracks.toSet() }
        assertEquals(PlayerController.state.value.queue[0], PlayerController.state.value.currentTrack)
    }

    @Test
    fun ownerRenamesTogglesPublicRemovesATrackAndDeletes() {
        openPlaylist()
        // The button's content description flips after each toggle; waiting for the new one lets
        // the server check run after the change.
        compose.onNodeWithContentDescription("عمومی کردن").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("خصوصی کردن").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(true, server()?.isPublic)
        compose.onNodeWithContentDescription("خصوصی کردن").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("عمومی کردن").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(false, server()?.isPublic)

        // Index 1 removes the second track; the server must then hold the first and third in their
        // original order.
        compose.onAllNodesWithContentDescription("حذف از پلی‌لیست")[1].performClick()
        compose.waitUntil(30_000) { server()?.tracks == listOf(tracks[0], tracks[2]) }

        click("تغییر نام")
        // A blank name must leave the save button disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithText("ذخیره").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("Renamed Mix")
        compose.onNodeWithText("ذخیره").performClick()
        // The rename has to reach the server, so the title is polled there.
        compose.waitUntil(30_000) { server()?.title == "Renamed Mix" }

        compose.onNodeWithContentDescription("حذف پلی‌لیست").performClick()
        // The confirmation has to be tapped before anything is deleted; server() returning null
        // then confirms the playlist is gone.
        click("حذف")
        compose.waitUntil(30_000) { server() == null }
        // Back in the library's playlists, which no longer list it.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Renamed Mix").fetchSemanticsNodes().isEmpty() }
    }
}
