package `fun`.melrivik.music.stylelab.ui.motion

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

/**
 * Shared motion tokens used across chrome, sheets, modal and layout animations.
 */
object IosMotion {

    /** chrome cross-fade. Tween 180ms in / 120ms out. */
    val chromeEnter: EnterTransition = fadeIn(tween(180))
    /**
     * Exit is shorter than the 180 ms entry.
     */
    val chromeExit: ExitTransition = fadeOut(tween(120))

    /** modal expand — fade + scale from 0.96. Fade 240ms in / 160ms out. */
    val modalEnter: EnterTransition = fadeIn(tween(240)) + scaleIn(tween(260), initialScale = 0.96f)
    /**
     * Fade and scale share 160 ms so both end together, and 0.98 shrinks less than the entry's
     * 0.96.
     */
    val modalExit: ExitTransition = fadeOut(tween(160)) + scaleOut(tween(160), targetScale = 0.98f)

    /** sheet entry — slide up 1/8 of the height + fade; exit slides by 1/10 + fade. */
    val sheetEnter: EnterTransition = fadeIn(tween(220)) + slideInVertically(tween(260)) { it / 8 }
    /**
     * The lambda receives the full height, so an 800 px sheet slides 800 / 10 = 80 px on exit
     * against 800 / 8 = 100 px on entry. The 180 ms slide outlasts the 160 ms fade, so its last 20
     * ms move while already invisible.
     */
    val sheetExit: ExitTransition = fadeOut(tween(160)) + slideOutVertically(tween(180)) { it / 10 }

    /** soft spring — damping ratio 0.86, stiffness 400. */
    val softSpring: SpringSpec<Float> = spring(
        dampingRatio = 0.86f,
        stiffness = 400f,
    )

    /** soft spring for Dp values (size, padding). */
    val softSpringDp: SpringSpec<Dp> = spring(
        dampingRatio = 0.86f,
        stiffness = 400f,
    )

    /** soft spring for IntSize (rows/columns resize). */
    val softSpringSize: SpringSpec<IntSize> = spring(
        dampingRatio = 0.86f,
        stiffness = 400f,
    )

    /** snappy spring for small UI feedback (nav dots, button states). */
    val snappySpring: SpringSpec<Float> = spring(dampingRatio = 0.82f, stiffness = 1500f)
}
