/*
 * Places a floating mini player inside a Box and passes the track, playback flags and progress
 * straight through. The play toggle is wrapped so that a long-press haptic fires before the
 * caller's onTogglePlay runs. Opening the player passes through with no haptic.
 */
package `fun`.melrivik.music.stylelab.ui.dock

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import `fun`.melrivik.music.data.Track

@Composable
private fun BoxScope.DockMiniPlayerSlot(
    track: Track,
    isPlaying: Boolean,
    isBuffering: Boolean,
    progress: Float,
    onOpenPlayer: () -> Unit,
    haptics: HapticFeedback,
    onTogglePlay: () -> Unit,
) {
    // Only the play toggle is wrapped here.
    FloatingMiniPlayer(
        track = track,
        isPlaying = isPlaying,
        isBuffering = isBuffering,
        progress = progress,
        onTogglePlay = {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onTogglePlay()
        },
        onOpenPlayer = onOpenPlayer,
    )
}
