/*
 * Plays music from a media service that exposes one session to its controllers. onCreate builds an
 * ExoPlayer with music audio attributes, tries to attach an Equalizer to the player's audio
 * session, and wraps the player in a MediaSession. That session's callback accepts two extra
 * custom commands. The callback turns those commands into calls on the equalizer field: one
 * switches the effect on or off, and the other maps an array of dB gains onto the device's bands
 * through applyGains. onDestroy releases the equalizer, then the player and the session, and
 * clears both fields.
 */
package `fun`.melrivik.music.playback

import android.media.audiofx.Equalizer
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import `fun`.melrivik.music.stylelab.MockData
import kotlin.math.abs

/**
 * Hosts the ExoPlayer and MediaSession that PlayerController connects to, and applies the
 * controller's equalizer commands to an Equalizer on the player's audio session.
 */
class MusicPlaybackService : MediaSessionService() {
    /**
     * Set in onCreate and cleared in onDestroy; onGetSession returns it as it is, so a controller
     * asking after destruction gets null.
     */
    private var session: MediaSession? = null
    /**
     * Null when the device could not create the effect, and after onDestroy; every use goes
     * through a null check, so equalizer commands then do nothing.
     */
    internal var equalizer: Equalizer? = null

    override fun onCreate() {
        super.onCreate()
        // Passing true for audio focus lets ExoPlayer request and give up focus by itself when
        // other apps take or return it.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .build()
        // An effect the device can't create leaves playback without an equalizer.
        equalizer = runCatching { Equalizer(0, player.audioSessionId) }.getOrNull()
        // The player is kept only inside the session; onDestroy reaches it through session.player.
        session = MediaSession.Builder(this, player).setCallback(SessionCallback()).build()
    }

    /**
     * Every controller gets the same session; no controller is refused here.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        // The effect is released and nulled before the player goes, so a command that arrives
        // afterwards finds null rather than a released Equalizer.
        equalizer?.release()
        equalizer = null
        session?.run {
            // Inside run, player and release() refer to the session: the player is released before
            // the session that wraps it.
            player.release()
            release()
        }
        session = null
        super.onDestroy()
    }

    /** App bands (dB) go to the effect band nearest in centre frequency, in millibels within its range. */
    private fun applyGains(gains: IntArray) {
        // Without an effect the gains are dropped with no error.
        val eq = equalizer ?: return
        // A two-element array [min, max] in millibels, as reported by the device.
        val range = eq.bandLevelRange
        for (band in 0 until eq.numberOfBands) {
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz to compare with the
            // app's band frequencies; for example 60000 becomes 60.
            val centreHz = eq.getCenterFreq(band.toShort()) / 1000
            // Picks the app band whose frequency lies closest to this effect band's centre; on a
            // tie minByOrNull keeps the first index. An empty gains array yields null and ends the
            // whole loop. Several effect bands can take the same app band, and an app band may be
            // taken by none.
            val i = gains.indices.minByOrNull { abs(MockData.eqBandFreqs[it] - centreHz) } ?: return
            // dB times 100 gives millibels, clamped to the device range: with a range of
            // -1500..1500, a gain of 6 becomes 600 and a gain of 20 becomes 1500.
            eq.setBandLevel(band.toShort(), (gains[i] * 100).coerceIn(range[0].toInt(), range[1].toInt()).toShort())
        }
    }

    /**
     * Inner, so the callback can read the service's equalizer and call applyGains.
     */
    private inner class SessionCallback : MediaSession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
        ): MediaSession.ConnectionResult {
            // A controller can send only commands the session lists as available, so both custom
            // actions are added to the default set.
            val commands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                .add(SessionCommand(ACTION_SET_EQ_ENABLED, Bundle.EMPTY))
                .add(SessionCommand(ACTION_SET_EQ_GAINS, Bundle.EMPTY))
                .build()
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(commands)
                .build()
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle,
        ): ListenableFuture<SessionResult> {
            // The two known actions are handled here; anything else goes to the default handling
            // of MediaSession.Callback.
            when (customCommand.customAction) {
                // A bundle without "enabled" reads as false and switches the effect off.
                ACTION_SET_EQ_ENABLED -> equalizer?.setEnabled(args.getBoolean("enabled"))
                // A missing gains array is ignored.
                ACTION_SET_EQ_GAINS -> args.getIntArray("gains")?.let { applyGains(it) }
                else -> return super.onCustomCommand(session, controller, customCommand, args)
            }
            // Success is reported even when there is no equalizer and nothing changed.
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }
    }

    companion object {
        /**
         * These action strings must match exactly on the side that sends the commands.
         */
        const val ACTION_SET_EQ_ENABLED = "fun.melrivik.music.SET_EQ_ENABLED"
        const val ACTION_SET_EQ_GAINS = "fun.melrivik.music.SET_EQ_GAINS"
    }
}
