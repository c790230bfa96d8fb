/*
 * Checks that the language and theme settings take effect at once and survive an activity restart.
 * The test logs in as a guest, opens settings from the profile, switches to English and dark, and
 * verifies the dock order and a background pixel. It then recreates the activity, checks the
 * stored preference and the screen again, and finally switches to light and Persian before logging
 * out.
 */
package `fun`.melrivik.music.stylelab

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.ui.i18n.En
import `fun`.melrivik.music.ui.i18n.Fa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Settings from MainActivity: language (labels and direction) and theme, kept across a restart. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsTest {
    /**
     * Runs in the constructor, so the server is up before the rules launch the activity.
     */
    init { TestServer.ensureStarted() }

    /**
     * The playback rule is the outer rule and wraps the activity's lifetime.
     */
    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the text first, because onNodeWithText fails right away when no node matches yet.
     */
    private fun click(text: String) {
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    /** The dock's first tab (Home) sits left of its last (Profile) only left-to-right. */
    private fun assertDock(s: `fun`.melrivik.music.ui.i18n.Strings, ltr: Boolean) {
        compose.waitForIdle()
        // Only left edges are compared: in a right-to-left layout the Home tab lies to the right
        // of Profile, so home < profile equals ltr.
        val home = compose.onNodeWithContentDescription(s.home).getBoundsInRoot().left
        val profile = compose.onNodeWithContentDescription(s.profile).getBoundsInRoot().left
        assertEquals(ltr, home < profile)
    }

    /** The settings page is painted in the palette's bgDeep. */
    private fun assertBackground(argb: Long) {
        compose.waitForIdle()
        // Samples the center pixel of a root screenshot, which needs the NATIVE graphics mode set
        // on the class to hold real rendered colors.
        val img = compose.onRoot().captureToImage().toPixelMap()
        assertEquals(Color(argb), img[img.width / 2, img.height / 2])
    }

    @Test
    fun languageAndThemeSwitchAndSurviveARestart() {
        // The assert inside the callback fails the test if guest login reports false.
        runBlocking { runGuestLogin { assertTrue("guest login", it) } }
        compose.onNodeWithContentDescription(Fa.profile).performClick()
        click(Fa.settings)

        // After the switch, labels come from En, so every later lookup until the Persian switch
        // uses En strings.
        click(En.english)
        assertDock(En, ltr = true)
        click(En.dark)
        assertBackground(0xFF080809)

        // Recreating the activity and reading the "lang" preference shows the language was saved,
        // not only held in memory.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        val prefs = compose.activity.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
        assertEquals("en", prefs.getString("lang", null))
        assertDock(En, ltr = true)
        // The activity starts on Home again; back on settings the page is still dark.
        compose.onNodeWithContentDescription(En.profile).performClick()
        click(En.settings)
        assertBackground(0xFF080809)

        click(En.light)
        assertBackground(0xFFF4F4F5)
        // Switching back to Persian has to flip the dock to right-to-left again.
        click(Fa.persian)
        assertDock(Fa, ltr = false)
        // Back returns to the profile.
        compose.onNodeWithContentDescription("بازگشت").performClick()
        // Logging out at the end leaves the session as it was before the test.
        click(Fa.logout)
    }
}
