/*
 * Tests Home against the stub server: the queue a chart tap builds, and the section for followed
 * artists. The scrollTo helper retries scrolling until lazily loaded content exists. The
 * reopenHome helper leaves Home for Search and comes back, so Home loads again after a login or a
 * change to who the user follows.
 */
package `fun`.melrivik.music.stylelab.ui.home

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.stylelab.bindPlayback
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.ui.i18n.Fa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StyleLabHomeTest {
    /**
     * Runs in the constructor, before the rules start the activity.
     */
    init { TestServer.ensureStarted() }

    /**
     * As the outer rule, playback wraps the activity's whole lifetime.
     */
    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls Home's list until a node matching [matcher] is shown (it may still be loading). */
    private fun scrollTo(matcher: androidx.compose.ui.test.SemanticsMatcher) = compose.waitUntil(30_000) {
        // performScrollToNode throws while no node matches; runCatching turns that into false, so
        // waitUntil keeps retrying for up to 30 s.
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(matcher) }.isSuccess
    }

    /** Opens Search from the search entry and comes back, so Home loads again. */
    private fun reopenHome() {
        // Scrolling to index 0 brings the search entry into view before it is tapped; the text
        // field's appearance shows that Search is open.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        compose.onAllNodesWithText(Fa.searchHint).onFirst().performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(DockTab.HOME.labelFa).performClick()
        compose.waitForIdle()
        // Waiting for the weekly chart title confirms Home has loaded again.
        waitFor(Fa.weeklyChart)
    }

    @Test
    fun aChartTrackPlaysWithTheChartAsItsQueue() {
        waitFor(Fa.weeklyChart)
        // The title may match more than one node, so the first one is tapped.
        compose.onAllNodesWithText("Neon Rain").onFirst().performClick()
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == "t-neon-rain" }
        // The queue is the whole six-track chart in chart order, starting at the tapped first
        // entry.
        assertEquals(
            listOf("t-neon-rain", "t-baran", "t-highway-nine", "t-golden-hour", "t-paper-moon", "t-afterglow"),
            PlayerController.state.value.queue.map { it.id },
        )
    }

    @Test
    fun aFollowedArtistShowsWithItsTracksAndOpens() {
        runBlocking { runGuestLogin { assertTrue("guest login", it) } }
        reopenHome()
        // A fresh guest follows no one, so Home shows the follow hint; this is checked before
        // following anyone.
        scrollTo(hasText(Fa.followHint))

        // The follow is made through the repository rather than the UI; toggleFollow must return
        // true.
        assertTrue(runBlocking { MusicRepository.toggleFollow("Copper Foxes", "") })
        reopenHome()
        // Requiring both text and content description singles out the artist's tile, not rows that
        // only show the name as text.
        val artist = hasText("Copper Foxes") and hasContentDescription("Copper Foxes")
        scrollTo(hasText(Fa.fromFollowed))
        scrollTo(artist)
        compose.onNode(artist).performClick()
        // The artist page opens with the unfollow button, since the artist is followed.
        waitFor(Fa.unfollow)
    }
}
