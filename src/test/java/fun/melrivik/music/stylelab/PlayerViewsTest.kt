/*
 * Checks the lyrics view and the equalizer against the player state, starting from Now Playing. A
 * chart track is played from Home before each test. The lyrics test then swaps the current track
 * through PlayerController and waits for each kind of lyrics text. The equalizer test drives the
 * on switch, a preset chip and a slider drag, and after each one reads the result from
 * PlayerController.eqState.
 */
package `fun`.melrivik.music.stylelab

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import `fun`.melrivik.music.MainActivity
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Lyrics and equalizer, opened from Now Playing after a chart track is played from Home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlayerViewsTest {
    /**
     * Runs in the constructor, before either rule starts, so the server is up before the activity
     * launches.
     */
    init { TestServer.ensureStarted() }

    /**
     * Order 0 makes the playback rule the outer one: it wraps the compose rule, so it is set up
     * before the activity exists and torn down after it.
     */
    @get:Rule(order = 0)
    val playback = bindPlayback()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each assert reads the equalizer state as it is after
     * the latest click.
     */
    private val eq get() = PlayerController.eqState.value

    @Before
    fun openNowPlaying() {
        // The chart title can appear on more than one node, so the first match is tapped; the wait
        // on the track id makes sure playback has switched before any test starts.
        waitFor("Neon Rain")
        compose.onAllNodesWithText("Neon Rain").onFirst().performClick()
        compose.waitUntil(30_000) { PlayerController.state.value.currentTrack?.id == "t-neon-rain" }
    }

    /**
     * Polls for up to 30 s until a node with this text exists, and throws on timeout, because
     * content arrives from the server asynchronously.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun lyricsShowSyncedLinesPlainTextOrNotFound() {
        // The first track's lyrics are expected as synced lines, checked by waiting for one of
        // those lines.
        compose.onNodeWithContentDescription("متن ترانه").performClick()
        waitFor("Signals in the dark")
        // Playing directly through PlayerController, without the UI, checks that the open lyrics
        // view follows the current track; this track's plain text is expected as one block with
        // newlines.
        PlayerController.play(Track("t-static-hearts", "Static Hearts", "Lumen Drift"))
        waitFor("Static hearts\nTuned to the same station\nStatic hearts")
        // This track is expected to show the not-found text.
        PlayerController.play(Track("t-morning-wire", "Morning Wire", "Lumen Drift"))
        waitFor("متنی برای این ترانه پیدا نشد")
    }

    @Test
    fun equalizerSwitchPresetAndBandReachThePlayer() {
        // Enabling the equalizer and setting ten flat bands first gives the switch and preset
        // checks a known starting point.
        PlayerController.setEqualizerEnabled(true)
        PlayerController.setEqualizerGains(List(10) { 0 }, "flat")
        compose.onNodeWithContentDescription("اکولایزر").performClick()
        waitFor("بیس قوی")

        // The first toggleable node is taken to be the on switch; two clicks check both directions
        // against eqState.
        val enable = compose.onAllNodes(isToggleable()).onFirst()
        enable.performClick()
        assertEquals(false, eq.enabled)
        enable.performClick()
        assertEquals(true, eq.enabled)

        compose.onNodeWithText("بیس قوی").performClick()
        // Pairing the id with the gains checks both in one assert: the tapped chip must select
        // eqPresets[1] with id "bass".
        assertEquals("bass" to MockData.eqPresets[1].gains, eq.presetId to eq.gains)

        // The 32 Hz slider lies between its value (+6dB) and its label: a drag up to its top
        // raises the band.
        val value = compose.onNodeWithText("+6dB").fetchSemanticsNode().boundsInRoot
        // Both bounds are captured once, while the bass preset is active, and are reused by every
        // later drag.
        val label = compose.onNodeWithText("32").fetchSemanticsNode().boundsInRoot
        // Swipes over 400 ms from 60 px above the label's top to 40 px below the value's bottom,
        // in root pixels; for example, with the label top at 1000 and the value bottom at 700 it
        // drags from y=940 to y=740. waitForIdle lets the new gains reach eqState before the
        // asserts.
        fun dragUp() {
            compose.onRoot().performTouchInput {
                swipe(Offset(label.center.x, label.top - 60f), Offset(label.center.x, value.bottom + 40f), 400)
            }
            compose.waitForIdle()
        }
        dragUp()
        // Any manual band change turns the preset id into "custom".
        assertEquals("custom", eq.presetId)
        assertTrue("32 Hz raised: ${eq.gains}", eq.gains[0] > MockData.eqPresets[1].gains[0])
        // A later drag keeps the gains another preset gave the other bands.
        compose.onNodeWithText(MockData.eqPresets[2].label).performClick()
        dragUp()
        assertEquals(MockData.eqPresets[2].gains.drop(1), eq.gains.drop(1))
    }
}
