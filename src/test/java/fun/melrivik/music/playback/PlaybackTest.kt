/*
 * Drives PlayerController against a MusicPlaybackService bound through Robolectric and streaming
 * from the stub server. The tests cover the queue, repeat, shuffle, pause and seek, the equalizer,
 * downloads and the sleep timer. The service's player runs on the main looper, which only moves
 * when waitUntil and advance idle it by hand, so nothing the controller asks for happens without
 * them. setUp releases leftover sessions and drops the last controller before binding a new
 * service, then waits for init to connect. tearDown cancels the timer and disconnects before
 * destroying the service, so no session outlives the test.
 */
package `fun`.melrivik.music.playback

import android.content.ComponentName
import android.content.Intent
import android.media.audiofx.Equalizer
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlayerRepeatMode
import `fun`.melrivik.music.data.SleepTimer
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import `fun`.melrivik.music.stylelab.disconnectPlayerController
import `fun`.melrivik.music.stylelab.releaseLeftoverSessions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * PlayerController is a process-wide object: each test binds a fresh service and reconnects it;
 * queue and repeat mode are set through its public API.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Three tracks by one artist; their titles end up in the stream URL, and the tests find the
     * current track by the title in its URI.
     */
    private val tracks = listOf("Neon Rain", "Afterglow", "Static Hearts").map { Track(it, it, "Lumen Drift") }
    /**
     * Collects each track reported through the callback given to init.
     */
    private val started = mutableListOf<Track>()
    private lateinit var service: MusicPlaybackService
    /**
     * The service must hold exactly one session; single() throws otherwise.
     */
    private val player: Player get() = service.sessions.single().player
    private val state get() = PlayerController.state.value

    @Before
    fun setUp() {
        TestServer.ensureStarted()
        ApiClient.init(app)
        DownloadManager.init(app)
        releaseLeftoverSessions()
        service = Robolectric.setupService(MusicPlaybackService::class.java)
        val cn = ComponentName(app, MusicPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            cn, service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn)))
        disconnectPlayerController()
        PlayerController.init(app) { started += it }
        waitUntil("controller connects") { PlayerController.player != null }
    }

    @After
    fun tearDown() {
        SleepTimer.cancel()
        disconnectPlayerController()
        service.onDestroy()
    }

    /**
     * Each round idles the main looper 10 ms and sleeps 2 ms so background threads run; it fails
     * once 30 s of wall time pass.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    /**
     * Moves the looper in 50 ms steps, so 2500 ms is 50 steps; a remainder under 50 ms is dropped.
     */
    private fun advance(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(1)
    }

    private fun play(index: Int) {
        PlayerController.playFromQueue(tracks, tracks[index])
        // Waits until the controller's state and the session's player both report playing.
        waitUntil("playing ${tracks[index].title}") { state.isPlaying && player.isPlaying }
        assertEquals(index, state.queueIndex)
    }

    private fun uri() = player.currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun queuePlaysTheStubStreamAndPausesAndSeeks() {
        play(1)
        // The stream URL is the server base plus title and artist form-encoded, with spaces as
        // "+".
        assertEquals(System.getProperty("ipot.server") + "api/stream?title=Afterglow&artist=Lumen+Drift", uri())
        assertEquals(tracks[1], started.last())

        PlayerController.playPause()
        waitUntil("paused") { !state.isPlaying && !player.playWhenReady }
        PlayerController.seekTo(1500)
        // Accepts any position from the 1500 ms target up to 100 ms past it.
        waitUntil("seeked") { player.currentPosition in 1500..1600 }
        PlayerController.playPause()
        waitUntil("resumed") { player.isPlaying }
    }

    @Test
    fun nextPreviousAndRepeatAtTheQueueEnd() {
        play(0)
        PlayerController.skipToNext()
        PlayerController.skipToNext()
        waitUntil("third track") { uri().contains("Static+Hearts") && player.isPlaying }
        // With repeat off, a skip from the last track leaves the index at 2.
        PlayerController.skipToNext()
        assertEquals(2, state.queueIndex)
        PlayerController.skipToPrevious()
        waitUntil("second track") { uri().contains("Afterglow") }

        // OFF: the last track ends and playback stops there.
        PlayerController.skipToNext()
        waitUntil("ended") { player.playbackState == Player.STATE_ENDED }
        assertEquals(2, state.queueIndex)
        assertFalse(state.isPlaying)

        // Cycling from OFF turns repeat ALL on.
        PlayerController.cycleRepeatMode() // ALL: the end wraps to the first track
        play(2)
        waitUntil("wrapped") { state.queueIndex == 0 && uri().contains("Neon+Rain") && player.isPlaying }
        PlayerController.skipToPrevious()
        // With repeat ALL, previous from index 0 wraps to the last index, 2.
        assertEquals(2, state.queueIndex)

        PlayerController.cycleRepeatMode() // ONE: the last track plays again
        assertEquals(PlayerRepeatMode.ONE, state.repeatMode)
        waitUntil("playing") { player.isPlaying }
        // 2500 ms is longer than the 2 s tone, so the track has ended and, with repeat ONE,
        // started again.
        advance(2500)
        waitUntil("replayed") { player.isPlaying }
        assertEquals(2, state.queueIndex)
        assertTrue(uri().contains("Static+Hearts"))
    }

    @Test
    fun shuffleNextPicksAnotherTrackEvenAtTheQueueEnd() {
        PlayerController.toggleShuffle()
        play(2)
        PlayerController.skipToNext()
        // Shuffle picks index 0 or 1 even from the last track.
        assertTrue(state.queueIndex in 0..1)
        waitUntil("another track") { player.isPlaying && !uri().contains("Static+Hearts") }
    }

    @Test
    fun previousRestartsTheTrackAfterThreeSeconds() {
        play(1)
        // Past the 3-second mark, previous restarts the track; called again right after the
        // restart, it moves to the earlier track.
        PlayerController.seekTo(3500)
        PlayerController.skipToPrevious()
        assertEquals(1, state.queueIndex)
        waitUntil("restarted") { player.currentPosition < 1000 && player.isPlaying }
        assertTrue(uri().contains("Afterglow"))
        PlayerController.skipToPrevious()
        assertEquals(0, state.queueIndex)
        waitUntil("previous track") { uri().contains("Neon+Rain") }
    }

    @Test
    fun equalizerChangesReachTheServiceEqualizer() {
        val eq = service.equalizer!!
        // Robolectric's effect reports no level range or band frequencies: give it a device's.
        eq.setParameter(intArrayOf(Equalizer.PARAM_LEVEL_RANGE), shortArrayOf(-1500, 1500))
        listOf(60, 230, 910, 3600, 14000).forEachIndexed { band, hz ->
            eq.setParameter(intArrayOf(Equalizer.PARAM_CENTER_FREQ, band), intArrayOf(hz * 1000))
        }

        PlayerController.setEqualizerEnabled(false)
        waitUntil("disabled") { !eq.enabled }
        // The expected levels below are 100 times the gains at positions 1, 3, 5, 7 and 9 (2, 4,
        // 6, 8, 20); 20 gives 2000, which is capped at the 1500 maximum set above.
        PlayerController.setEqualizerGains(listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 20))
        waitUntil("gains") { eq.getBandLevel(4) != 0.toShort() }
        assertEquals(listOf(200, 400, 600, 800, 1500), (0 until 5).map { eq.getBandLevel(it.toShort()).toInt() })
        PlayerController.setEqualizerEnabled(true)
        waitUntil("enabled") { eq.enabled }
    }

    @Test
    fun downloadedTrackPlaysFromItsFileAfterReinit() {
        val track = tracks[2]
        // The download runs to completion before init scans storage again, the way it would after
        // a restart.
        runBlocking { DownloadManager.download(track) }
        DownloadManager.init(app)
        assertEquals(listOf(track), DownloadManager.downloadedTracks())
        // The saved file must be exactly as long as the stub's tone.
        assertEquals(File("stubs/tone.mp3").length(), DownloadManager.localFileFor(track)!!.length())

        play(2)
        // A downloaded track plays from its local file instead of the stream.
        assertEquals("file://" + DownloadManager.localFileFor(track)!!.absolutePath, uri())
        // Deletes the file so later tests stream again.
        DownloadManager.remove(track)
    }

    @Test
    fun sleepTimerPausesAndCancelKeepsPlaying() {
        play(0)
        // The tone lasts 2 s: it restarts just before the minute is up, so it plays when the timer runs out.
        fun playOneMinute() {
            advance(59_000)
            PlayerController.seekTo(0)
            waitUntil("playing") { state.isPlaying && player.isPlaying }
            advance(1_500)
        }
        // One minute, cancelled at once: the player must still want to play after the minute.
        SleepTimer.schedule(1)
        SleepTimer.cancel()
        playOneMinute()
        assertTrue(player.playWhenReady)

        SleepTimer.schedule(1)
        playOneMinute()
        // The timer fired: playback is paused and the timer is no longer active.
        assertFalse(player.playWhenReady)
        assertFalse(SleepTimer.isActive)
    }
}
