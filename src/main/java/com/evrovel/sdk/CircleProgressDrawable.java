/*
 * Draws a progress ring: an arc from twelve o'clock, clockwise, whose sweep is 360 times progress,
 * so 0.25 gives 90 degrees. The color and stroke width are set once on the Paint.
 */
package com.evrovel.sdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CircleProgressDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float progress;
    public final float strokeWidth;
    public final float size;

    public CircleProgressDrawable(float w, float size) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF4CA30D);
        strokeWidth = w;
        this.size = size;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The rect is inset by half the stroke so the line stays inside the size square; stroke 4
        // and size 40 give (2, 2, 38, 38). It measures from the origin using size, not getBounds.
        float center = this.strokeWidth / 2.0f;
        float distance = this.size - center;
        RectF rectF = new RectF(center, center, distance, distance);
        canvas.drawArc(rectF, -90.0f, (360.0f * this.progress), false, this.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
    }

    @Override
    public final int getOpacity() {
        // Only the arc is drawn, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
