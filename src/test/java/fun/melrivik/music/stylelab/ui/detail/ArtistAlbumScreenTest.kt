/*
 * Tests the artist and album screens against the stub server, with a guest logged in before each
 * test. The helpers reach an artist through Search and then wait for its stats line as proof that
 * the page has loaded. The tests check follow state in the UI and on the server, and the queue
 * built when a track or the album play chip is tapped. A third test mounts both screens directly
 * with names the server does not know.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.stylelab.bindPlayback
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.stylelab.ui.theme.IpotStyleTheme
import `fun`.melrivik.music.ui.i18n.Fa
import `fun`.melrivik.music.ui.i18n.ProvideAppLocale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Artist and album screens from MainActivity against the stub server, as a fresh guest. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ArtistAlbumScreenTest {
    /**
     * Runs in the constructor, before any rule launches the activity.
     */
    init { TestServer.ensureStarted() }

    /**
     * As the outer rule, playback is set up before and torn down after the activity.
     */
    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each test gets a fresh guest login; the test fails if login reports false.
     */
    @Before
    fun guest() = runBlocking { runGuestLogin { assertTrue("guest login", it) } }

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Polls the player until the given track is current, because playback starts asynchronously
     * after a tap.
     */
    private fun waitForTrack(id: String) =
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == id }

    /** Searches the artist and opens it from the first result row that names it. */
    private fun openArtist(name: String) {
        // Search is opened through the dock tab's Persian label, and the name goes into the
        // screen's only text field.
        compose.onNodeWithContentDescription(DockTab.SEARCH.labelFa).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(name)
        // The first node naming it that is not the search field itself.
        val result = hasText(name) and !hasSetTextAction()
        compose.waitUntil(30_000) { compose.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(result).onFirst().performClick()
        // Lumen Drift has four tracks on two albums.
        waitFor(Fa.artistStats(4, 2))
    }

    @Test
    fun artistShowsStatsFollowsKeptByTheServerAndPlaysItsTracks() {
        openArtist("Lumen Drift")
        compose.onNodeWithText(Fa.follow).performClick()
        waitFor(Fa.unfollow)
        // The follow state is read back from the server. The !! fails with an exception if the
        // artist lookup returns null.
        assertTrue(runBlocking { MusicRepository.artist("Lumen Drift")!!.isFollowing })
        compose.onNodeWithText(Fa.unfollow).performClick()
        waitFor(Fa.follow)
        assertEquals(false, runBlocking { MusicRepository.artist("Lumen Drift")!!.isFollowing })

        compose.onNodeWithText("First Light").assertExists()
        // Popular tracks come by plays; the least played is last.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Morning Wire"))
        compose.onNodeWithText("Morning Wire").performClick()
        waitForTrack("t-morning-wire")
        // Tapping the last track queues all four of the artist's tracks in list order, not just
        // the ones from the tapped row onward.
        assertEquals(
            listOf("t-neon-rain", "t-afterglow", "t-static-hearts", "t-morning-wire"),
            PlayerController.state.value.queue.map { it.id },
        )
    }

    @Test
    fun albumOpensFromTheArtistAndPlaysFromItsFirstTrack() {
        openArtist("Lumen Drift")
        // The album is opened from the artist page. Waiting for one of its tracks shows the album
        // has loaded before the play chip is tapped.
        compose.onNodeWithText("Night Circuits").performClick()
        waitFor("Static Hearts")
        compose.onNodeWithText("پخش").performClick()
        waitForTrack("t-neon-rain")
        // The album holds three tracks, and playing starts at its first track.
        assertEquals(3, PlayerController.state.value.queue.size)
    }

    @Test
    fun unknownArtistAndAlbumShowTheirNotFoundText() {
        // setContent must run on the UI thread; the weights give each screen half the height, so
        // both not-found texts can show at the same time.
        compose.runOnUiThread {
            compose.activity.setContent {
                IpotStyleTheme {
                    ProvideAppLocale {
                        Column {
                            Box(Modifier.weight(1f)) { ArtistScreen("No Such Artist", {}, { _, _ -> }, {}) }
                            Box(Modifier.weight(1f)) { AlbumScreen("no-such-album", "No Such Album", "Nobody", {}, { _, _ -> }) }
                        }
                    }
                }
            }
        }
        waitFor(Fa.artistNotFound)
        waitFor(Fa.albumNotFound)
    }
}
