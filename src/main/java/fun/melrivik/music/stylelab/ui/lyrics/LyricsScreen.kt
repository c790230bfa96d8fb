/*
 * Renders a full-screen lyrics view for one track that follows the playback position. It fetches
 * lyrics from MusicRepository once per track id and keeps the result and a loading flag in state
 * reset by that id. The current position picks the active synced line, and the list scrolls to
 * keep it near the top. Each line is drawn by KaraokeLine, which animates between active, upcoming
 * and passed looks. Closing and play/pause are passed up through the callbacks, so playback state
 * stays with the caller.
 */
package `fun`.melrivik.music.stylelab.ui.lyrics

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.LyricLine
import `fun`.melrivik.music.data.LyricsResult
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

// ─────────────────────────── Lyrics screen ───────────────────────────

@Composable
fun LyricsScreen(
    track: Track,
    positionMs: Long,
    durationMs: Long,
    isPlaying: Boolean,
    onTogglePlay: () -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on track.id, so switching tracks drops the old lyrics and starts in the loading state,
    // with no stale text from the previous song.
    var lyrics by remember(track.id) { mutableStateOf<LyricsResult?>(null) }
    var loading by remember(track.id) { mutableStateOf(true) }

    // Restarts only when track.id changes, and durationMs is read once as seconds when it starts.
    // If the track changes mid-fetch, the coroutine is cancelled, so an old result is never
    // assigned.
    LaunchedEffect(track.id) {
        loading = true
        lyrics = MusicRepository.lyrics(track.title, track.artist, durationMs / 1000.0)
        loading = false
    }

    // A null result gives an empty list, which the body treats as having no synced lines.
    val lines = lyrics?.lines.orEmpty()
    val posSec = positionMs / 1000.0
    // Active synced line follows the playhead (converted from ms → sec).
    val activeIndex = lines.indexOfLast { it.timeSec <= posSec }.let { if (it < 0 && lines.isNotEmpty()) 0 else it }
    // The track's ARGB int is used as the accent for the backdrop tint, the cover placeholder and
    // the line glow.
    val accent = Color(track.fallbackColorArgb)

    val listState = rememberLazyListState()
    // Scroll so the active line sits two rows below the top whenever it changes.
    LaunchedEffect(activeIndex, lines.size) {
        // Example: active index 5 scrolls to item 3 and index 1 scrolls to item 0. The guard skips
        // the scroll while there are no lines.
        if (activeIndex >= 0 && lines.isNotEmpty()) {
            listState.animateScrollToItem((activeIndex - 2).coerceAtLeast(0))
        }
    }

    Box(Modifier.fillMaxSize().background(bgDeep)) {
        // The blurred, cropped cover fills the screen with an accent tint behind it as the
        // backdrop.
        AsyncImage(
            model = track.coverUrl, contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(60.dp).background(accent.copy(alpha = 0.25f)),
            contentScale = ContentScale.Crop,
        )
        // The overlay darkens from 0.55 at the top to 0.97 at the bottom so the lyrics stay
        // readable over the image.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(
            listOf(bgDeep.copy(alpha = 0.55f), bgDeep.copy(alpha = 0.86f), bgDeep.copy(alpha = 0.97f))
        )))

        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
            // Header
            Row(Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // A round close button that calls onClose; closing is left to the caller.
                Box(Modifier.size(40.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.08f)).clickable(onClick = onClose), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.KeyboardArrowDown, null, tint = textPrimary)
                }
                Spacer(Modifier.width(10.dp))
                AsyncImage(model = track.coverUrl, contentDescription = null,
                    modifier = Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(accent), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(10.dp))
                // Weight 1 lets the title and artist take the remaining row width, and maxLines 1
                // keeps the header to a single line each.
                Column(Modifier.weight(1f)) {
                    Text(track.title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                    Text(track.artist, color = textMuted, fontSize = 12.sp, maxLines = 1)
                }
            }

            // Lyrics body
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Loading is checked first, so the empty list seen during a fetch shows the
                // spinner rather than the fallback text.
                when {
                    loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp) }
                    lines.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // With no synced lines, the plain lyrics are shown centred. A null or
                        // blank plain text falls back to a fixed message.
                        Text(lyrics?.plain?.takeIf { it.isNotBlank() } ?: "متنی برای این ترانه پیدا نشد",
                            color = textMuted.copy(alpha = 0.7f), fontSize = 14.sp, textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 12.dp))
                    }
                    else -> LazyColumn(
                        state = listState, modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 140.dp),
                    ) {
                        // Each line's state comes from its position relative to activeIndex.
                        // Because the index is never -1 while lines exist, every line before the
                        // active one is passed and every line after it is upcoming. The 140 dp
                        // vertical content padding lets the first and last lines scroll away from
                        // the edges.
                        itemsIndexed(lines) { i, line ->
                            val state = when {
                                i == activeIndex -> LineState.ACTIVE
                                i > activeIndex  -> LineState.UPCOMING
                                else             -> LineState.PASSED
                            }
                            KaraokeLine(text = line.text, state = state, accent = accent)
                        }
                    }
                }
            }

            // Play/Pause control
            Box(Modifier.fillMaxWidth().padding(vertical = 22.dp), contentAlignment = Alignment.Center) {
                // The icon shows Pause while playing and PlayArrow otherwise. Tapping only calls
                // onTogglePlay, so the icon changes once the caller updates isPlaying.
                Box(Modifier.size(58.dp).clip(CircleShape).background(textPrimary).clickable(onClick = onTogglePlay), contentAlignment = Alignment.Center) {
                    Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, modifier = Modifier.size(26.dp), tint = accentBlack)
                }
            }
        }
    }
}


/**
 * Smooth karaoke line: animates colour / scale / glow / alpha between states
 * with tweens instead of snapping from state to state.
 */
@Composable
private fun KaraokeLine(text: String, state: LineState, accent: Color) {
    // Each animated value tweens from its current value whenever state changes, so a line moving
    // from active to passed fades over 280 ms instead of jumping.
    val lineColor by animateColorAsState(
        targetValue = when (state) {
            LineState.ACTIVE -> textPrimary
            LineState.UPCOMING -> textPrimary.copy(alpha = 0.42f)
            LineState.PASSED -> textPrimary.copy(alpha = 0.14f)
        },
        animationSpec = tween(280), label = "lineColor",
    )
    // Active lines grow to 1.08 and passed lines shrink to 0.96, with a slightly longer tween than
    // the colour.
    val scale by animateFloatAsState(
        targetValue = if (state == LineState.ACTIVE) 1.08f else if (state == LineState.UPCOMING) 1.0f else 0.96f,
        animationSpec = tween(320), label = "lineScale",
    )
    // Glow runs from 0 to 1 and scales both the shadow alpha and its blur radius further down.
    val glow by animateFloatAsState(
        // Only the active line gets the full glow.
        targetValue = if (state == LineState.ACTIVE) 1.0f else 0.0f,
        animationSpec = tween(340), label = "lineGlow",
    )
    // Animated alpha so a line fades smoothly when its state changes.
    val alpha by animateFloatAsState(
        targetValue = when (state) {
            // This layer alpha multiplies with the colour alpha above. A passed line ends near
            // 0.14 × 0.55 ≈ 0.077 effective opacity, and an upcoming one near 0.42 × 0.85 ≈ 0.36.
            LineState.ACTIVE -> 1.0f
            LineState.UPCOMING -> 0.85f
            LineState.PASSED -> 0.55f
        },
        animationSpec = tween(300), label = "lineAlpha",
    )
    // Padding, font size, weight and line height switch at once with the state. Only colour,
    // scale, glow and alpha are animated.
    val verticalPad = if (state == LineState.ACTIVE) 16.dp else 11.dp
    // The shadow is dropped once glow falls to 0.01 or below. At glow 0.5 it uses accent alpha
    // 0.325 and blur radius 21.
    Text(
        text = text,
        color = lineColor,
        fontSize = if (state == LineState.ACTIVE) 23.sp else 17.sp,
        fontWeight = if (state == LineState.ACTIVE) FontWeight.ExtraBold else FontWeight.SemiBold,
        lineHeight = if (state == LineState.ACTIVE) 32.sp else 26.sp,
        textAlign = TextAlign.Center,
        // Soft accent-coloured glow, scaled by the glow animation.
        style = TextStyle(
            shadow = if (glow > 0.01f)
                Shadow(color = accent.copy(alpha = 0.65f * glow), offset = Offset.Zero, blurRadius = 42f * glow)
            else null,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = verticalPad)
            .graphicsLayer { this.alpha = alpha }
            .scale(scale),
    )
}
