/*
 * Drives MainActivity's search tab through Compose semantics against the stub server that init
 * starts. Each test opens the tab from the dock, types into the screen's text field, then waits up
 * to 30 s for results before checking the player's queue, the screens a result opens, the saved
 * query history or the empty-result message. The playback rule has order 0, so JUnit applies it
 * outside the activity rule and it is in force before the activity launches and until after it
 * closes.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.stylelab.bindPlayback
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.ui.i18n.Fa
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SearchScreenTest {
    init { TestServer.ensureStarted() }

    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * onNode with this matcher fails when no node or more than one node can take text, so each use
     * also checks there is exactly one editable field on screen.
     */
    private val field = hasSetTextAction()

    /**
     * Only counts matching nodes and asserts nothing; if none appears within 30 s, waitUntil
     * throws and the test fails.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openSearch(query: String? = null) {
        // Opening the tab goes through the dock button's Persian content description, so a change
        // to DockTab.SEARCH.labelFa changes what this finds.
        compose.onNodeWithContentDescription(DockTab.SEARCH.labelFa).performClick()
        compose.waitForIdle()
        // A null query only opens the tab, so the history list can be seen with an empty field.
        query?.let { compose.onNode(field).performTextInput(it) }
    }

    /** A cover with its caption: the artist circle or the album card, not a track row. */
    private fun card(name: String) = hasText(name) and hasContentDescription(name)

    @Test
    fun resultsShowAndATrackPlaysWithTheResultAsItsQueue() {
        openSearch("Lumen")
        waitFor("Static Hearts")
        compose.onNode(card("Lumen Drift")).assertExists()
        compose.onNode(card("First Light")).assertExists()
        compose.onNodeWithText("Static Hearts").performClick()
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == "t-static-hearts" }
        // The whole result list, in the stub's catalogue order, becomes the queue even though the
        // tapped track is third, so playback does not start a queue at the tapped item.
        assertEquals(
            listOf("t-neon-rain", "t-afterglow", "t-static-hearts", "t-morning-wire"),
            PlayerController.state.value.queue.map { it.id },
        )
    }

    @Test
    fun anArtistAndAnAlbumOpenTheirScreens() {
        openSearch("Lumen")
        waitFor("Static Hearts")
        compose.onNode(card("Lumen Drift")).performClick()
        waitFor(Fa.artistStats(4, 2))

        openSearch("Saffron")
        waitFor("Pomegranate")
        compose.onNode(card("Saffron Sky")).performClick()
        compose.waitForIdle()
        // The field's absence shows the album screen has replaced search rather than stacking
        // results above it.
        compose.onNode(field).assertDoesNotExist()
        waitFor("Pomegranate")
        // Back (the album's only untitled button) returns to search, not to the artist seen before.
        compose.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun historyKeepsQueriesAcrossARestartAndRemoveAndClearWork() {
        openSearch("Lumen")
        // Each IME submit is what the history checks below expect to find saved.
        compose.onNode(field).performImeAction()
        compose.onNode(field).performTextReplacement("Sahar")
        compose.onNode(field).performImeAction()

        // Recreating the activity drops in-memory UI state, so queries still listed afterwards
        // must have been stored.
        compose.activityRule.scenario.recreate()
        openSearch()
        waitFor("Lumen")
        // A saved query searches again when tapped.
        compose.onNodeWithText("Lumen").performClick()
        waitFor("Neon Rain")
        // An empty field brings the history list back in place of results.
        compose.onNode(field).performTextClearance()

        waitFor("Sahar")
        compose.onNode(hasContentDescription("حذف") and hasParent(hasText("Sahar"))).performClick()
        compose.onNodeWithText("Sahar").assertDoesNotExist()
        // Removing one entry leaves only the other query in the store.
        assertEquals(listOf("Lumen"), SearchHistoryStore.read(compose.activity))
        compose.onNodeWithText("پاک کردن تاریخچه").performClick()
        compose.onNodeWithText("Lumen").assertDoesNotExist()
        assertEquals(emptyList<String>(), SearchHistoryStore.read(compose.activity))
    }

    @Test
    fun aQueryWithNoMatchShowsNothingFound() {
        openSearch("zzqx")
        // No catalogue name contains "zzqx", so the stub returns empty lists for artists, albums
        // and tracks.
        waitFor("نتیجه‌ای پیدا نشد")
    }
}
