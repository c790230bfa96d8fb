package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.AuthManager
import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.network.ApiClient
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.data.runLogout
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.bindPlayback
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.ui.i18n.Fa
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The library from MainActivity against the stub server; each test starts logged out. No screen
 * size qualifier: with one, a dialog holding a text field never gets idle (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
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

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun tab(tab: DockTab) = compose.onNodeWithContentDescription(tab.labelFa).performClick()

    /** Opens a section from the hub, scrolled to its entry. */
    private fun openSection(section: IslandAction) {
        tab(DockTab.LIBRARY)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(section.label))
        click(section.label)
    }

    /** Opens a section and waits for text in its list, scrolling to it. */
    private fun showSection(section: IslandAction, text: String) {
        openSection(section)
        // The list loads from the server; scrolling to the text fails until it is there.
        compose.waitUntil(30_000) {
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
        }
        // Back returns to the hub the section was opened from.
        compose.onNodeWithContentDescription("بازگشت").performClick()
    }

    @Test
    fun sectionsShowWhatTheServerHoldsForTheUser() {
        openSection(IslandAction.LIKED)
        waitFor("برای دیدن این بخش وارد حساب خود شوید")

        val title = "Road Mix ${System.nanoTime()}"
        val (tracks, feed) = runBlocking {
            runGuestLogin { assertTrue("guest login", it) }
            val tracks = MusicRepository.featured()
            MusicRepository.toggleLike(tracks[0])
            MusicRepository.addHistory(tracks[1])
            DownloadManager.download(tracks[2])
            MusicRepository.setPlaylistPublic(MusicRepository.createPlaylist(title)!!.id, true)
            tracks to MusicRepository.feedRecommended()
        }
        compose.onNodeWithContentDescription("بازگشت").performClick()
        showSection(IslandAction.LIKED, tracks[0].title)
        showSection(IslandAction.HISTORY, tracks[1].title)
        showSection(IslandAction.OFFLINE, tracks[2].title)
        showSection(IslandAction.FEED, feed.last().title)
        showSection(IslandAction.PLAYLISTS, title)
        showSection(IslandAction.PUBLIC, title)

        // A track plays with its section's list as the queue, which the queue view shows.
        openSection(IslandAction.LIKED)
        click(tracks[0].title)
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == tracks[0].id }
        assertEquals(listOf(tracks[0].id), PlayerController.state.value.queue.map { it.id })
        // Now Playing's queue orb may lie below this small default screen, so it is tapped by action.
        compose.onNodeWithContentDescription("صف پخش").performSemanticsAction(SemanticsActions.OnClick)
        waitFor(IslandAction.QUEUE.label)
        waitFor(tracks[0].title)
    }

    @Test
    fun createdPlaylistOpensAndAnEmptyTitleCannotCreate() {
        runBlocking { runGuestLogin { assertTrue("guest login", it) } }
        openSection(IslandAction.PLAYLISTS)
        click("ساخت پلی‌لیست جدید")
        waitFor("ساخت و افزودن")
        compose.onNodeWithText("ساخت و افزودن").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("ساخت و افزودن").assertIsNotEnabled()

        compose.onNode(hasSetTextAction()).performTextReplacement("Night Drive")
        click("ساخت و افزودن")
        // The new playlist opens, editable.
        waitFor("تغییر نام")
        compose.onNodeWithText("Night Drive").assertExists()
    }

    @Test
    fun guestLoginShowsTheUserInTheIslandAndLogoutLogsOut() {
        tab(DockTab.PROFILE)
        click(Fa.loginGuest)
        waitFor(Fa.logout)
        tab(DockTab.HOME)
        waitFor("کاربر مهمان")

        tab(DockTab.PROFILE)
        click(Fa.logout)
        waitFor(Fa.loginGuest)
        assertFalse(AuthManager.isLoggedIn.value)
    }

    @Test
    fun handoffLoginWaitsForTheBrowserAndCanBeCancelled() {
        tab(DockTab.PROFILE)
        click(Fa.loginGoogleTelegram)
        click("انصراف")
        click(Fa.loginGoogleTelegram)
        waitFor("بررسی دوباره")
        // The test stands in for the browser: it opens the sign-in page for this device.
        val page = "${ApiClient.PLAYER_URL}login/desktop?device=${AuthManager.deviceId()}"
        OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { assertTrue(it.isSuccessful) }
        click("بررسی دوباره")
        waitFor(Fa.logout)
        tab(DockTab.HOME)
        waitFor("Test Listener")
    }
}
