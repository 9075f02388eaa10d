/*
 * Paints a rectangular region of an ImageBitmap into whatever size the draw scope provides, with
 * optional alpha, color filter and filter quality. The constructor checks the packed source offset
 * and size against the bitmap, and the intrinsic size reported for layout is the source size.
 * applyAlpha and applyColorFilter only store values, which the next onDraw passes to drawImage.
 * Equality and hashing cover the image, source region and filter quality but not alpha or color
 * filter.
 */
package app.painter;

import canvas.CanvasDrawScope;

import dimens.LazyKt;

import drawing.DrawHelpers;
import drawing.DrawScope;

import geometry.Offsets;
import geometry.Sizes;

import graphics.ColorFilter;
import graphics.FilterQuality;
import graphics.ImageBitmap;

import measure.SizeAccess;

import text.TextAppender;

public final class BitmapPainter extends Painter {
    public final ImageBitmap image;
    public final long srcOffset;
    public final long srcSize;
    /**
     * Mutable, and read by onDraw, equals, hashCode and toString; toString names 0 to 3 as None,
     * Low, Medium and High.
     */
    public int filterQuality;
    public ColorFilter colorFilter;
    /**
     * Equal to srcSize, since the constructor sets it from srcSize and it is final.
     */
    public final long dstSize;
    public float alpha = 1.0f;

    public BitmapPainter(ImageBitmap image, long srcOffset, long srcSize) {
        // 1 is the "Low" filter quality
        this.filterQuality = 1;
        // Each long packs two ints, the first component in the high 32 bits and the second in the
        // low 32, checked against bitmap width and height respectively. Both offset parts must be
        // non-negative, and each size part must be non-negative and no larger than the bitmap.
        // Example: srcSize (100L << 32) | 50 on an 80-pixel-wide bitmap fails because 100 > 80.
        if (!(((int)(srcOffset >> 32)) >= 0 && ((int)(srcOffset & 0xffffffff)) >= 0) || ((int)(srcSize >> 32)) < 0 || ((int)(srcSize & 0xffffffff)) < 0 || ((int)(srcSize >> 32)) > image.bitmap.getWidth() || ((int)(srcSize & 0xffffffff)) > image.bitmap.getHeight())
            throw new IllegalArgumentException("Failed requirement.");
        this.image = image;
        this.srcOffset = srcOffset;
        this.srcSize = srcSize;
        this.dstSize = srcSize;
    }

    @Override
    public final void applyAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void applyColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        boolean b = other instanceof BitmapPainter;
        if (!b)
            return false;
        BitmapPainter bitmapPainter = (BitmapPainter) other;
        ImageBitmap otherImage = bitmapPainter.image;
        ImageBitmap bImage = this.image;
        if (bImage.equals(otherImage)) {
            if (!Offsets.areEqual(this.srcOffset, bitmapPainter.srcOffset)) {
                return false;
            }
            if (!Sizes.areEqual(this.srcSize, bitmapPainter.srcSize)) {
                return false;
            }
            if (!FilterQuality.sameQuality(this.filterQuality, bitmapPainter.filterQuality)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final long getIntrinsicSize() {
        // Reports dstSize through LazyKt.toSize, so layout sees the unscaled size of the source
        // region.
        return LazyKt.toSize(this.dstSize);
    }

    @Override
    public final int hashCode() {
        // Folds the image hash, srcOffset and srcSize through combineHash, passing 31 each time,
        // then adds filterQuality; these are the same fields equals compares, so equal painters
        // hash alike.
        return Integer.hashCode(this.filterQuality) + TextAppender.combineHash(TextAppender.combineHash(this.image.hashCode() * 31, 31, this.srcOffset), 31, this.srcSize);
    }

    @Override
    public final void onDraw(DrawScope drawScope) {
        // The cast means onDraw needs a CanvasDrawScope; any other DrawScope type throws
        // ClassCastException.
        DrawHelpers drawHelpers = ((CanvasDrawScope) drawScope).helpers;
        long size = drawHelpers.size();
        float width = SizeAccess.width(size);
        float height = SizeAccess.height(size);
        // The whole source region is stretched to the draw area rounded to whole pixels, so a 99.6
        // x 40.4 area becomes 100 x 40.
        DrawHelpers.drawImage(drawScope, this.image, this.srcOffset, this.srcSize, LazyKt.packIntSize(Math.round(width), Math.round(height)), this.alpha, this.colorFilter, this.filterQuality, 328);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BitmapPainter(image=");
        sb.append(this.image);
        sb.append(", srcOffset=");
        sb.append(Offsets.format(this.srcOffset));
        sb.append(", srcSize=");
        sb.append(Sizes.format(this.srcSize));
        sb.append(", filterQuality=");
        int mFilterQuality = this.filterQuality;
        String stringBuilder2;
        // Any value outside 0 to 3 prints as Unknown.
        stringBuilder2 = FilterQuality.sameQuality(mFilterQuality, 0) ? "None" : FilterQuality.sameQuality(mFilterQuality, 1) ? "Low" : FilterQuality.sameQuality(mFilterQuality, 2) ? "Medium" : FilterQuality.sameQuality(mFilterQuality, 3) ? "High" : "Unknown";
        sb.append(stringBuilder2);
        sb.append(')');
        return sb.toString();
    }
}
