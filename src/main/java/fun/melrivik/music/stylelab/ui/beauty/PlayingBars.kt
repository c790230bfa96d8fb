/*
 * Draws a 14 dp square holding three 3 dp bars aligned to the bottom. Each bar has its own
 * infinite animation between 0.3 and 1, and all three run on one shared transition. While
 * isPlaying, the animated level sets each bar's height fraction. Otherwise the height is pinned at
 * 0.3, though the animations keep running.
 */
package `fun`.melrivik.music.stylelab.ui.beauty

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

/**
 * Three small equalizer bars marking the playing row. They bounce while [isPlaying] and rest
 * at a low height while paused.
 */
@Composable
fun PlayingBars(isPlaying: Boolean, modifier: Modifier = Modifier) {
    // One transition drives all three bars; each animateFloat inside the loop adds its own child
    // animation to it.
    val transition = rememberInfiniteTransition(label = "playingBars")
    Row(
        modifier = modifier.size(14.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each bar has its own period so the three never move in step.
        listOf(420, 560, 340).forEach { period ->
            val level by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(period), RepeatMode.Reverse),
                label = "bar$period",
            )
            // fillMaxHeight takes a fraction of the 14 dp row, so a level of 0.5 gives a 7 dp bar,
            // and bottom alignment makes the bars grow upward. Three 3 dp bars and two 2 dp gaps
            // take 13 dp of the width.
            Box(
                Modifier
                    .width(3.dp)
                    .fillMaxHeight(if (isPlaying) level else 0.3f)
                    .background(textPrimary, RoundedCornerShape(2.dp)),
            )
        }
    }
}
