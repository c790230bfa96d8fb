/*
 * Supplies a fixed set of single-colour vector icons as lazily built ImageVector properties of one
 * object. On first read, each property creates a builder with a 24 by 24 dp size and a matching
 * 24-unit viewport, so path coordinates map one-to-one to dp at default size. It then adds one or
 * more paths from PathBuilder nodes and builds the vector, and Kotlin's default synchronized lazy
 * caches that result for later reads. Outline icons draw white 1.6-unit strokes with round caps,
 * while play and pause fill white shapes with zero stroke width. The properties are independent
 * and need no call order.
 */
package `fun`.melrivik.music.stylelab.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * IPOT Music · 本地矢量图标集（单色）。
 *
 * 规范：
 * - 全部 24dp 视口（defaultWidth / defaultHeight = 24.dp）
 * - 描边图标：stroke 1.6 px / round caps
 * - 播放 / 暂停为白色实心填充
 */
object IpotIcons {

    /** 房子（主页）。 */
    val home: ImageVector by lazy {
        // The same builder setup is repeated in every property; changing the viewport here without
        // rescaling the coordinates below would shift or crop the drawing.
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // 屋顶 + 墙
        builder.addPath(
            pathData = PathBuilder().apply {
                // The outline runs from the left eave (4,10.5) up to the peak at (12,4) and down
                // to the right eave, so the roof rises 6.5 units over a half-width of 8.
                moveTo(4f, 10.5f)
                lineTo(12f, 4f)
                lineTo(20f, 10.5f)
                verticalLineTo(19f)
                // The bottom corners are rounded with radius 1. Control points 0.55 in from the
                // corner approximate a quarter circle, here from (20,19) to (19,20).
                curveTo(20f, 19.55f, 19.55f, 20f, 19f, 20f)
                horizontalLineTo(5f)
                curveTo(4.45f, 20f, 4f, 19.55f, 4f, 19f)
                // close() draws the left wall from (4,19) back up to the starting eave and joins
                // it there with the round join.
                close()
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        // 门
        builder.addPath(
            pathData = PathBuilder().apply {
                // The door is an open three-sided path, 5 wide (9.5 to 14.5) and 6.5 tall. Its
                // ends sit on y=20, the house's floor line, so the floor stroke closes it
                // visually.
                moveTo(9.5f, 20f)
                verticalLineTo(13.5f)
                horizontalLineTo(14.5f)
                verticalLineTo(20f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 放大镜（搜索）。 */
    val search: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                // This draws a circle of radius 6.5 centred at (11,11). It moves to the centre,
                // steps left to (4.5,11), then draws two half-circle arcs to (17.5,11) and back. A
                // single arc whose end equals its start draws nothing, which is why the circle is
                // split in two.
                moveTo(11f, 11f)
                moveToRelative(-6.5f, 0f)
                arcToRelative(6.5f, 6.5f, 0f, true, true, 13f, 0f)
                arcToRelative(6.5f, 6.5f, 0f, true, true, -13f, 0f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        // The handle runs along the 45-degree diagonal. Its start (16.2,16.2) lies about 7.35
        // units from the centre, just past the 6.5 radius, so with 0.8 of stroke on each side the
        // round cap overlaps the ring. It is a single segment, so no line join is set.
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(16.2f, 16.2f)
                lineTo(20.5f, 20.5f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 库（3 列书架）。 */
    val library: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // These are two upright spines, each 2 wide and 14 tall (y 5 to 19), at x 6 to 8 and x
        // 10.5 to 12.5, leaving a 2.5 gap between them.
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(6f, 5f)
                horizontalLineTo(8f)
                verticalLineTo(19f)
                horizontalLineTo(6f)
                close()
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(10.5f, 5f)
                horizontalLineTo(12.5f)
                verticalLineTo(19f)
                horizontalLineTo(10.5f)
                close()
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        // The third shape is a leaning parallelogram. Both sides are 13.2 tall, but the right side
        // starts 0.8 higher (5 against 5.8) and ends 0.8 higher (18.2 against 19), tilting the
        // shape toward the right.
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(15.5f, 5.8f)
                lineTo(19.5f, 5f)
                verticalLineTo(18.2f)
                lineTo(15.5f, 19f)
                close()
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 用户（个人）。 */
    val profile: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                // The head is a circle of radius 3.2 centred at (12,8), drawn as two half arcs
                // from (8.8,8) to (15.2,8) and back, the same split used for the search lens.
                moveTo(12f, 8f)
                moveToRelative(-3.2f, 0f)
                arcToRelative(3.2f, 3.2f, 0f, true, true, 6.4f, 0f)
                arcToRelative(3.2f, 3.2f, 0f, true, true, -6.4f, 0f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                // The shoulders are an open arch from (5.5,19.5) up to (12,14.2) and down to
                // (18.5,19.5). The two cubic curves mirror each other about x=12, and the 3-unit
                // gap between 14.2 and the head's bottom at 11.2 keeps the two parts apart.
                moveTo(5.5f, 19.5f)
                curveTo(5.5f, 16.5f, 8.2f, 14.2f, 12f, 14.2f)
                curveTo(15.8f, 14.2f, 18.5f, 16.5f, 18.5f, 19.5f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 设置（齿轮）。 */
    val Settings: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // 中心圆
        builder.addPath(
            pathData = PathBuilder().apply {
                // The hub is a circle of radius 2.4 around (12,12), drawn with the same two half
                // arcs as the search lens.
                moveTo(12f, 12f)
                moveToRelative(-2.4f, 0f)
                arcToRelative(2.4f, 2.4f, 0f, true, true, 4.8f, 0f)
                arcToRelative(2.4f, 2.4f, 0f, true, true, -4.8f, 0f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        // 齿轮外环（极简版）
        builder.addPath(
            pathData = PathBuilder().apply {
                // The outer ring is a 24-point closed polygon that alternates between tooth tips
                // about 7.8 to 8.5 units from (12,12) and valleys about 6.3 to 6.5 units out,
                // giving 12 teeth. For example, (12,3.5) is 8.5 above the centre and the next
                // point, (13.2,5.8), is about 6.3 away. The points are mirrored about both x=12
                // and y=12, so editing one point needs its three mirror images changed to keep the
                // shape symmetric.
                moveTo(12f, 3.5f)
                lineTo(13.2f, 5.8f)
                lineTo(15.8f, 5.2f)
                lineTo(16.8f, 7.6f)
                lineTo(19.2f, 8.4f)
                lineTo(18.4f, 10.8f)
                lineTo(20.5f, 12f)
                lineTo(18.4f, 13.2f)
                lineTo(19.2f, 15.6f)
                lineTo(16.8f, 16.4f)
                lineTo(15.8f, 18.8f)
                lineTo(13.2f, 18.2f)
                lineTo(12f, 20.5f)
                lineTo(10.8f, 18.2f)
                lineTo(8.2f, 18.8f)
                lineTo(7.2f, 16.4f)
                lineTo(4.8f, 15.6f)
                lineTo(5.6f, 13.2f)
                lineTo(3.5f, 12f)
                lineTo(5.6f, 10.8f)
                lineTo(4.8f, 8.4f)
                lineTo(7.2f, 7.6f)
                lineTo(8.2f, 5.2f)
                lineTo(10.8f, 5.8f)
                close()
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 播放（实心三角）。 */
    val play: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                // The triangle points right. Its base runs from y 6.2 to 17.8, centred on y=12,
                // and its tip sits at (18.5,12), 10 units to the right. Only the white fill draws,
                // because the stroke width is zero and no stroke brush is given.
                moveTo(8.5f, 6.2f)
                lineTo(18.5f, 12f)
                lineTo(8.5f, 17.8f)
                close()
            }.nodes,
            fill = SolidColor(Color.White),
            strokeLineWidth = 0f,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 暂停（双条）。 */
    val pause: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // These are two filled bars, each 2.7 wide and 12 tall (y 6 to 18). The left spans x 7.5
        // to 10.2 and the right x 13.8 to 16.5, leaving a 3.6 gap, so the pair is centred on x=12.
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(7.5f, 6f)
                horizontalLineTo(10.2f)
                verticalLineTo(18f)
                horizontalLineTo(7.5f)
                close()
            }.nodes,
            fill = SolidColor(Color.White),
            strokeLineWidth = 0f,
            strokeLineMiter = 4f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                moveTo(13.8f, 6f)
                horizontalLineTo(16.5f)
                verticalLineTo(18f)
                horizontalLineTo(13.8f)
                close()
            }.nodes,
            fill = SolidColor(Color.White),
            strokeLineWidth = 0f,
            strokeLineMiter = 4f,
        )
        builder.build()
    }

    /** 向下箭头（chevron）。 */
    val chevronDown: ImageVector by lazy {
        val builder = ImageVector.Builder(
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        builder.addPath(
            pathData = PathBuilder().apply {
                // This is an open two-segment polyline. Each leg moves 5.5 across and 5.5 down, so
                // the legs meet at 45 degrees at the apex (12,15). Round caps and join soften the
                // ends and the corner.
                moveTo(6.5f, 9.5f)
                lineTo(12f, 15f)
                lineTo(17.5f, 9.5f)
            }.nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
        builder.build()
    }
}
