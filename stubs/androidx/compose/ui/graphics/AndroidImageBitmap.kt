// Stand-in for Bitmap.asImageBitmap of androidx.compose.ui:ui-graphics's Android artifact (Google's
// AAR, which no registry here serves; the desktop jar converts only skia bitmaps): the pixels of an
// android.graphics.Bitmap are copied into an ImageBitmap.
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

fun Bitmap.asImageBitmap(): ImageBitmap {
    val px = IntArray(width * height)
    getPixels(px, 0, width, 0, 0, width, height)
    // ARGB ints become BGRA bytes.
    val bytes = ByteArray(px.size * 4)
    for ((i, c) in px.withIndex()) {
        bytes[4 * i] = c.toByte()
        bytes[4 * i + 1] = (c shr 8).toByte()
        bytes[4 * i + 2] = (c shr 16).toByte()
        bytes[4 * i + 3] = (c ushr 24).toByte()
    }
    val info = ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL)
    return Image.makeRaster(info, bytes, width * 4).toComposeImageBitmap()
}
