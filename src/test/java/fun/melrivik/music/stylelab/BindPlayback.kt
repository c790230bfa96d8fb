package `fun`.melrivik.music.stylelab

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlayerUiState
import kotlinx.coroutines.flow.MutableStateFlow
import `fun`.melrivik.music.playback.MusicPlaybackService
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Binds the playback service the Robolectric way before MainActivity's PlayerController connects. */
fun bindPlayback() = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = RuntimeEnvironment.getApplication()
            // PlayerController connects once per process: drop the last test's controller so
            // MainActivity's init connects to this test's service.
            disconnectPlayerController()
            releaseLeftoverSessions()
            val cn = ComponentName(app, MusicPlaybackService::class.java)
            val svc = Robolectric.setupService(MusicPlaybackService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindService(
                cn, svc.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn)),
            )
            try {
                base.evaluate()
            } finally {
                // A live session would clash with the next test's ("Session ID must be unique").
                disconnectPlayerController()
                svc.onDestroy()
            }
        }
    }
}

/** Drops PlayerController's connection (made once per process) and its state, so init connects afresh. */
fun disconnectPlayerController() {
    val field = PlayerController::class.java.getDeclaredField("mediaController").apply { isAccessible = true }
    (field.get(PlayerController) as MediaController?)?.release()
    field.set(PlayerController, null)
    PlayerController.player = null
    // A connection a test ended before would otherwise keep init from connecting again.
    PlayerController::class.java.getDeclaredField("connecting").apply { isAccessible = true }.set(PlayerController, false)
    // The last test's track and queue would otherwise show in this test's mini player.
    @Suppress("UNCHECKED_CAST")
    (PlayerController::class.java.getDeclaredField("_state").apply { isAccessible = true }
        .get(PlayerController) as MutableStateFlow<PlayerUiState>).value = PlayerUiState()
}

/** A test that failed before its teardown leaves its session registered ("Session ID must be unique"). */
fun releaseLeftoverSessions() {
    val map = MediaSession::class.java.getDeclaredField("SESSION_ID_TO_SESSION_MAP").apply { isAccessible = true }
    (map.get(null) as Map<*, *>).values.toList().forEach { (it as MediaSession).release() }
}
