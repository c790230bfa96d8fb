/*
 * Draws one row of pill-shaped sleep-timer choices: four fixed minute counts and an off pill, each
 * of which passes its value to onSleepPick. The pill whose value equals sleepLeft is drawn with
 * inverted colours to mark it as the current choice.
 */
package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

@Composable
fun SleepMenuContent(onSleepPick: (Int) -> Unit, sleepLeft: Int) {
    // In each pill, clip comes before background so the fill takes the rounded shape, and
    // clickable comes before padding so the padded area can be tapped.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A pill is highlighted only on an exact match: a sleepLeft of 30 marks the 30 pill, but a
        // sleepLeft of 29 marks none.
        listOf(15, 30, 45, 60).forEach { minutes ->
            Text(
                "$minutes",
                fontSize = 12.sp,
                color = if (sleepLeft == minutes) Color(0xFF0A0A0B) else textPrimary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (sleepLeft == minutes) textPrimary else hairlineDim)
                    .clickable { onSleepPick(minutes) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
        // The off pill passes 0, which SleepTimerPick treats as a cancel, and it is never
        // highlighted.
        Text(
            "خاموش",
            fontSize = 11.sp, color = textMuted,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(hairlineDim)
                .clickable { onSleepPick(0) }
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}
