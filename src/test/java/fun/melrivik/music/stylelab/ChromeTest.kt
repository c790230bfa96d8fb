/*
 * Runs MainActivity's island and dock under Robolectric while logged out, against the stub server
 * and a playback service that rule order 0 binds before the activity rule starts. Each test clicks
 * through the UI, then waits up to 30 s for a text only the target screen shows. The @Before
 * cancels any pending login and logs out, so the profile screen offers guest login.
 */
package `fun`.melrivik.music.stylelab

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.AuthManager
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.runLogout
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.ui.i18n.Fa
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The island and the dock from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChromeTest {
    init { TestServer.ensureStarted() }

    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun loggedOut() = runBlocking {
        AuthManager.cancelLogin()
        runLogout()
    }

    /**
     * Passes once any node shows the text; fails after 30 s.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun islandShowsTheProfileLabelAndOpensTheProfile() {
        // The dock's profile tab carries the same text, but as its content description too.
        val island = hasText(Fa.profile) and !hasContentDescription(Fa.profile)
        compose.waitUntil(30_000) { compose.onAllNodes(island).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(island).performClick()
        // The guest login button shows that the profile screen opened.
        waitFor(Fa.loginGuest)
    }

    @Test
    fun dockSwitchesTabs() {
        waitFor(Fa.weeklyChart)
        // Dock tabs are found by their Persian label, used as content description.
        compose.onNodeWithContentDescription(DockTab.SEARCH.labelFa).performClick()
        waitFor(Fa.searchHint)
        compose.onNodeWithContentDescription(DockTab.LIBRARY.labelFa).performClick()
        // The library hub shows the liked-tracks action.
        waitFor(IslandAction.LIKED.label)
        compose.onNodeWithContentDescription(DockTab.PROFILE.labelFa).performClick()
        waitFor(Fa.loginGuest)
        compose.onNodeWithContentDescription(DockTab.HOME.labelFa).performClick()
        waitFor(Fa.weeklyChart)
    }

    /** The player's clock moves only with the main looper's. */
    private fun waitPlayer(condition: () -> Boolean) = compose.waitUntil(30_000) {
        // Each check first idles the main looper 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    @Test
    fun miniPlayerTogglesPlayAndOpensNowPlaying() {
        // Plays the first chart track with the whole chart as its queue; featured() is fetched
        // from the stub server.
        val chart = runBlocking { MusicRepository.featured() }
        PlayerController.playFromQueue(chart, chart[0])
        waitPlayer { PlayerController.state.value.isPlaying }
        // On the library hub the mini player is the only place the track's title shows.
        compose.onNodeWithContentDescription(DockTab.LIBRARY.labelFa).performClick()
        // The pause button's description; after the click, playback must stop.
        compose.onNodeWithContentDescription("توقف").performClick()
        waitPlayer { !PlayerController.state.value.isPlaying }
        // The play button's description; after the click, playback must resume.
        compose.onNodeWithContentDescription("پخش").performClick()
        waitPlayer { PlayerController.state.value.isPlaying }
        // Clicking the mini player's title opens the now-playing screen.
        compose.onNodeWithText(chart[0].title).performClick()
        waitFor(Fa.nowPlaying)
    }
}
