/*
 * Base for drawable content that caches alpha and color filter and tells the subclass only when
 * they change, then clips drawing to a requested size. draw calls applyAlpha and applyColorFilter
 * before onDraw, so subclasses already hold the new values by the time they paint.
 */
package app.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.LayoutDirection

abstract class Painter {
    @JvmField
    var layerPaint: Paint? = null

    @JvmField
    var colorFilter: ColorFilter? = null

    @JvmField
    var alpha: Float = 1.0f

    @JvmField
    var layoutDirection: LayoutDirection = LayoutDirection.Ltr

    /**
     * Paints into [drawScope] within the given [size] with [alpha] and [colorFilter] applied.
     *
     * @param size The dimensions of the area to paint the painter in.
     * @param alpha The opacity to be applied to the painter.
     * @param colorFilter An optional [ColorFilter] to apply to the contents of the painter.
     */
    fun draw(drawScope: DrawScope, size: Size, alpha: Float, colorFilter: ColorFilter?) {
        // Compares against the cached value, so repeated draws with the same alpha do not call
        // applyAlpha again; the color filter check below works the same way.
        if (this.alpha != alpha) {
            applyAlpha(alpha)
            this.alpha = alpha
        }

        if (this.colorFilter != colorFilter) {
            applyColorFilter(colorFilter)
            this.colorFilter = colorFilter
        }

        val layoutDirection = drawScope.layoutDirection
        if (this.layoutDirection != layoutDirection) {
            this.layoutDirection = layoutDirection
        }

        // Insets the right and bottom edges so onDraw sees bounds of the requested size anchored
        // at the top-left. For a 100x80 scope and a 60x50 size, this insets by 40 and 30.
        val deltaWidth = drawScope.size.width - size.width
        val deltaHeight = drawScope.size.height - size.height
        drawScope.drawContext.transform.inset(0.0f, 0.0f, deltaWidth, deltaHeight)
        try {
            // Only dispatch onDraw when alpha is positive and the size has a positive width and height.
            if (alpha > 0.0f && size.width > 0.0f && size.height > 0.0f) {
                onDraw(drawScope)
            }
        } finally {
            // Undoes the inset in finally, so the scope's bounds are restored even if onDraw
            // throws.
            drawScope.drawContext.transform.inset(-0.0f, -0.0f, -deltaWidth, -deltaHeight)
        }
    }

    /**
     * Applies a new alpha before the next [onDraw].
     */
    abstract fun applyAlpha(alpha: Float)

    /**
     * Applies a new [ColorFilter] before the next [onDraw].
     */
    abstract fun applyColorFilter(colorFilter: ColorFilter?)

    /**
     * Returns the intrinsic size of the painter.
     */
    abstract fun getIntrinsicSize(): Long

    /**
     * Subclasses of [Painter] implement this to draw onto the provided [DrawScope]
     */
    abstract fun onDraw(drawScope: DrawScope)
}
