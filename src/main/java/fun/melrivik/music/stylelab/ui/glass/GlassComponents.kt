/*
 * Builds Compose pieces for a translucent glass look from theme colors and the dark-mode flag in
 * LocalIpotColors. frostedChromeShell puts a shadow and a clip on a modifier chain.
 * FrostedGlassBox uses that shell and stacks three layers inside it: a filled, blurred background
 * with a gradient sheen, a border, and then the caller's content. Because the blur is applied to a
 * sibling layer, the content stays sharp. GlassOrb is a circular icon button whose fill, shadow
 * and icon tint depend on active and dark mode, and GlassSurface and GlassLabel are plain card and
 * text helpers.
 */
package `fun`.melrivik.music.stylelab.ui.glass

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.stylelab.ui.theme.LocalIpotColors
import `fun`.melrivik.music.stylelab.ui.theme.BgCard as bgCard
import `fun`.melrivik.music.stylelab.ui.theme.BgElevated as bgElevated
import `fun`.melrivik.music.stylelab.ui.theme.GlassHighlight as glassHighlight
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

/**
 * Shared float chrome: a soft [shadow] (weaker in light mode) followed by a [clip] to [shape].
 */
fun Modifier.frostedChromeShell(
    shape: Shape,
    elevation: Dp = 14.dp,
    isDark: Boolean = true,
): Modifier {
    val shadowColor = if (isDark) Color.Black else Color.Black
    // The shadow comes before the clip and uses clip = false, so it draws outside the shape while
    // the later clip trims only the children. In light mode the default 14.dp elevation becomes 14
    // × 0.45 = 6.3.dp.
    return this
        .shadow(
            elevation = if (isDark) elevation else elevation * 0.45f,
            shape = shape,
            clip = false,
            ambientColor = shadowColor.copy(alpha = if (isDark) 0.28f else 0.08f),
            spotColor = shadowColor.copy(alpha = if (isDark) 0.36f else 0.10f),
        )
        .clip(shape)
}

/**
 * Translucent panel with a semi-transparent fill, a light RenderEffect blur (API 31+), a top sheen
 * and a hairline border drawn over the background layer.
 */
@Composable
fun FrostedGlassBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(28.dp),
    fill: Color = bgElevated.copy(alpha = 0.78f),
    elevation: Dp = 14.dp,
    blurRadius: Float = 16f,
    /** Blended into [fill] at 18% when not transparent. */
    tint: Color = Color.Transparent,
    content: @Composable BoxScope.() -> Unit,
) {
    val isDark = LocalIpotColors.current.isDark
    val sheen = glassHighlight
    // Any tint with alpha of 0.01 or below counts as no tint. Otherwise each channel is mixed
    // 82/18, for example a fill red of 0.2 with a tint red of 1.0 gives 0.164 + 0.18 = 0.344, and
    // the fill's alpha is kept while the tint's alpha is ignored.
    val resolvedFill = if (tint.alpha > 0.01f) {
        Color(
            red = fill.red * 0.82f + tint.red * 0.18f,
            green = fill.green * 0.82f + tint.green * 0.18f,
            blue = fill.blue * 0.82f + tint.blue * 0.18f,
            alpha = fill.alpha,
        )
    } else fill
    Box(
        modifier = modifier.frostedChromeShell(shape, elevation, isDark),
    ) {
        // The blur only exists on API 31 (S) and later, where the radius is passed to RenderEffect
        // in pixels and CLAMP extends edge pixels. On older devices this layer is drawn as a flat
        // fill without blur.
        val blurModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Modifier.graphicsLayer {
                // The effect blurs this layer's own fill and sheen, not whatever lies behind the
                // panel.
                renderEffect = RenderEffect
                    .createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP)
                    .asComposeRenderEffect()
            }
        } else Modifier

        // Dark shell gets the highlight sheen, light shell only a faint dark one.
        Box(
            modifier = Modifier
                .matchParentSize()
                .then(blurModifier)
                .background(resolvedFill)
                .drawWithContent {
                    // drawContent runs first so the gradient is painted over the fill. The
                    // gradient fades to transparent at 55% of the height, for example at 110 px in
                    // a 200 px panel.
                    drawContent()
                    drawRect(
                        Brush.verticalGradient(
                            listOf(
                                if (isDark) sheen else Color.Black.copy(alpha = 0.03f),
                                Color.Transparent,
                            ),
                            endY = size.height * 0.55f,
                        ),
                    )
                },
        )
        // The border has its own unblurred layer so it stays crisp, and it uses the same shape as
        // the shell's clip so its edge lines up with it.
        Box(Modifier.matchParentSize().border(1.dp, glassStroke, shape))
        // Content is drawn last, so it sits on top and is not blurred. The matchParentSize layers
        // do not affect size, so the panel's size comes from the content and the caller's
        // modifier.
        content()
    }
}

/**
 * Circular clickable icon button that is highlighted when active.
 */
@Composable
fun GlassOrb(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    active: Boolean = false,
    contentDescription: String? = null,
) {
    val isDark = LocalIpotColors.current.isDark
    val shape = CircleShape
    val shadowColor = Color.Black
    // The active fill is a light wash in dark mode and a dark wash in light mode. Inactive orbs
    // use the hairline color in both modes.
    val fill = if (active) {
        if (isDark) Color.White.copy(alpha = 0.14f)
        else Color.Black.copy(alpha = 0.06f)
    } else {
        hairlineDim
    }
    // The shadow is added only in dark mode and is placed before the clip so it is not trimmed.
    // The clip comes before background, border and clickable, so the ripple stays inside the
    // circle.
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (isDark) {
                    Modifier.shadow(
                        elevation = if (active) 6.dp else 3.dp,
                        shape = shape,
                        clip = false,
                        ambientColor = shadowColor.copy(alpha = 0.16f),
                        spotColor = shadowColor.copy(alpha = 0.18f),
                    )
                } else Modifier,
            )
            .clip(shape)
            .background(fill)
            .border(1.dp, glassStroke, shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                // Bounded ripple tinted with the primary text color.
                indication = ripple(bounded = true, color = textPrimary),
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 42% of the orb size, for example 44.dp × 0.42 = 18.48.dp.
        Icon(
            icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(size * 0.42f),
            tint = if (active) textPrimary else textMuted,
        )
    }
}

/** Hairline-bordered card surface. */
@Composable
fun GlassSurface(modifier: Modifier = Modifier, cornerRadius: Dp = 18.dp, content: @Composable () -> Unit) {
    // The same shape is used for the clip and the border so their corners match.
    val shape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier
            .clip(shape)
            .background(bgCard)
            .border(1.dp, glassStroke, shape),
    ) { content() }
}

/**
 * Text with a fixed 13sp semibold style in the primary text color, with no overrides.
 */
@Composable
fun GlassLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}
