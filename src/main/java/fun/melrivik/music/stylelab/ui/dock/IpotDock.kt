/*
 * Draws a bottom dock made of two stacked frosted panels: a mini-player that appears only while a
 * track is set, and a row of tabs below it. IpotDock works out one glass fill and a tint from the
 * track's fallback color, and hands them to both panels. It also keeps the last non-null track and
 * adds haptic feedback to both tap callbacks before passing them on. FloatingMiniPlayer shows the
 * cover, the text, a play control and a smoothed progress bar. DockNavRow draws one animated cell
 * for each DockTab entry, with labels chosen by the language that LocaleManager publishes. The
 * caller owns all state: the tab, the playback flags and the progress come in as parameters, and
 * every change goes back out through callbacks.
 */
package `fun`.melrivik.music.stylelab.ui.dock

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.FrostedGlassBox
import `fun`.melrivik.music.stylelab.ui.icons.IpotIcons
import `fun`.melrivik.music.stylelab.ui.motion.IosMotion
import `fun`.melrivik.music.stylelab.ui.theme.LocalIpotColors
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgElevated as bgElevated
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.AppLang
import `fun`.melrivik.music.ui.i18n.LocaleManager

/**
 * A null track hides the mini-player panel, but the tab panel is always drawn; progress, isPlaying
 * and isBuffering are only forwarded to FloatingMiniPlayer.
 */
@Composable
fun IpotDock(
    selectedTab: DockTab,
    track: Track?,
    isPlaying: Boolean,
    isBuffering: Boolean,
    progress: Float,
    onSelectTab: (DockTab) -> Unit,
    onTogglePlay: () -> Unit,
    onOpenPlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both wrapped callbacks below use this single haptic handle, so play taps and tab taps give
    // the same TextHandleMove feedback.
    val haptics = LocalHapticFeedback.current
    val isDark = LocalIpotColors.current.isDark
    val navShape = RoundedCornerShape(28.dp)
    val playerShape = RoundedCornerShape(22.dp)
    // With no track the tint is fully transparent, so the tab panel's scaled tint below also stays
    // at alpha 0.
    val artTint = track?.let { Color(it.fallbackColorArgb) } ?: Color.Transparent
    // Glass fill is more transparent in dark mode than in light mode.
    val glassBase = if (isDark) bgElevated else Color.White
    val glassFill = glassBase.copy(alpha = if (isDark) 0.48f else 0.72f)
    // The same fill and blur go to both panels so that the mini-player and the tab row look alike.
    val glassBlur = 14f
    // Seeded with the first track and overwritten during composition whenever a non-null track
    // arrives; it is never set back to null, so once any track has been seen it keeps the latest
    // one.
    var lastTrack by remember { mutableStateOf(track) }
    if (track != null) lastTrack = track

    Column(
        modifier = modifier
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Mini-player: slides and fades in while a track is loaded.
        AnimatedVisibility(
            visible = track != null,
            enter = fadeIn(tween(220)) +
                slideInVertically(tween(260), ::dockSlideIn),
            exit = fadeOut(tween(160)) +
                slideOutVertically(tween(180), ::dockSlideOut)
        ) {
            // The track may already be null while the exit animation is still running, so the
            // last one shown stays until it ends.
            lastTrack?.let { nowTrack ->
                FrostedGlassBox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(66.dp),
                    shape = playerShape,
                    fill = glassFill,
                    blurRadius = glassBlur,
                    tint = artTint
                ) {
                    // Only the play toggle gets haptics here; onOpenPlayer is passed through
                    // unchanged, so tapping the row opens the player with no vibration.
                    FloatingMiniPlayer(
                        track = nowTrack,
                        isPlaying = isPlaying,
                        isBuffering = isBuffering,
                        progress = progress,
                        onTogglePlay = {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onTogglePlay()
                        },
                        onOpenPlayer = onOpenPlayer
                    )
                }
            }
        }

        // The tab panel's tint is dimmer than the mini-player's: a track color with alpha 1.0
        // becomes 1.0 × 0.55 = 0.55 here.
        FrostedGlassBox(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            shape = navShape,
            fill = glassFill,
            blurRadius = glassBlur,
            tint = artTint.copy(alpha = artTint.alpha * 0.55f)
        ) {
            // Haptics fire before onSelectTab on every tap, including a tap on the tab that is
            // already selected.
            DockNavRow(
                selectedTab = selectedTab,
                onSelectTab = { tab ->
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onSelectTab(tab)
                }
            )
        }
    }
}

@Composable
internal fun FloatingMiniPlayer(
    track: Track,
    isPlaying: Boolean,
    isBuffering: Boolean,
    progress: Float,
    onTogglePlay: () -> Unit,
    onOpenPlayer: () -> Unit
) {
    // The value is clamped before animating, so 1.3 draws as a full bar and -0.2 as an empty one;
    // the 180 ms tween smooths the jumps between position updates.
    val animProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(180),
        label = "miniProgress"
    )

    Box(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
        // The row takes weight 1, so it fills whatever height is left above the 2 dp bar; inside
        // the 66 dp panel that is 64 dp.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // The row click has no visual indication, unlike the play button. Taps on the play
            // button are handled by its own clickable, so they toggle playback rather than open
            // the player.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onOpenPlayer
                    )
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The background is drawn under the image, so the track's fallback color shows in
                // the 44 dp square wherever the cover has not been drawn.
                AsyncImage(
                    model = track.coverUrl,
                    contentDescription = track.title,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(track.fallbackColorArgb)),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(12.dp))
                // With weight 1 this column takes the width left after the cover, the spacers and
                // the button, which gives the single-line ellipsis a fixed limit.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = track.title,
                        color = textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = vazirmatnFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = track.artist,
                        color = textMuted,
                        fontSize = 11.sp,
                        fontFamily = vazirmatnFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The circle is filled with textPrimary and its contents use accentBlack, so the
                // control inverts the text colors; the ripple is kept inside the circle.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(textPrimary)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(bounded = true),
                            onClick = onTogglePlay
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Buffering takes priority: while isBuffering is true, isPlaying is ignored.
                    if (isBuffering) {
                        // Spinner instead of the play/pause icon while buffering.
                        CircularProgressIndicator(
                            modifier = Modifier.size(15.dp),
                            color = accentBlack,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // The content description switches between two fixed strings based on
                        // isPlaying alone, not on the app language.
                        Icon(
                            imageVector = if (isPlaying) IpotIcons.pause else IpotIcons.play,
                            contentDescription = if (isPlaying) "توقف" else "پخش",
                            modifier = Modifier.size(17.dp),
                            tint = accentBlack
                        )
                    }
                }
            }

            // The gray track always spans the full width; the inner box fills the fraction
            // animProgress of it, so 0.25 colors the left quarter.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(hairlineDim)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(animProgress)
                        .background(textPrimary)
                )
            }
        }
    }
}

@Composable
private fun DockNavRow(
    selectedTab: DockTab,
    onSelectTab: (DockTab) -> Unit
) {
    // Collected as Compose state, so a language change recomposes the row with the other set of
    // labels.
    val lang by LocaleManager.lang.collectAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The animation states are created inside the loop, so each one is tied to its place in
        // DockTab.entries; the tab name in each label tells the states apart in tooling.
        DockTab.entries.forEach { tab ->
            val selected = tab == selectedTab
            // The selected tab grows to 1.06 times its size, following IosMotion.softSpring; a tab
            // that loses selection returns to 1.0 the same way.
            val scale by animateFloatAsState(
                targetValue = if (selected) 1.06f else 1f,
                animationSpec = IosMotion.softSpring,
                label = "tabScale-${tab.name}"
            )
            val tint by animateColorAsState(
                targetValue = if (selected) textPrimary else textMuted,
                animationSpec = tween(220),
                label = "tabTint-${tab.name}"
            )
            // Any language other than AppLang.EN uses labelFa.
            val label = if (lang == AppLang.EN) tab.labelEn else tab.labelFa
            // Order matters here: the padding insets the pill by 2 dp and 6 dp, then the scale
            // enlarges the clipped highlight and the ripple together, and the clip keeps both
            // inside 18 dp corners.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(horizontal = 2.dp, vertical = 6.dp)
                    .scale(scale)
                    .clip(RoundedCornerShape(18.dp))
                    .background(
                        if (selected) hairlineDim else Color.Transparent
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(bounded = true, color = textPrimary),
                        onClick = { onSelectTab(tab) }
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The label also serves as the icon's content description, so it follows the same
                // language choice.
                Icon(
                    imageVector = tab.icon,
                    contentDescription = label,
                    modifier = Modifier.size(21.dp),
                    tint = tint
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = label,
                    color = tint,
                    fontSize = 10.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    fontFamily = vazirmatnFontFamily
                )
            }
        }
    }
}

/** Vertical slide offsets for the mini-player's enter and exit. */
private fun dockSlideIn(fullHeight: Int): Int = fullHeight / 2

/**
 * The enter starts from half the height below and the exit moves a full height down. For a panel
 * 132 px tall, it enters from 66 px below (integer division) and leaves 132 px below.
 */
private fun dockSlideOut(fullHeight: Int): Int = fullHeight
