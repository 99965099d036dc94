/*
 * Draws its bitmap through a shader as a rounded rectangle filling the bounds, instead of
 * BitmapDrawable's own drawing.
 */
package com.lanvovan.rideshare.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Shows a bitmap scaled to the drawable's bounds with rounded corners.
 */
public class RoundedCornersDrawable extends BitmapDrawable {

    /**
     * Paint, rect and matrix are reused on every draw call so drawing allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public RoundedCornersDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        rect.set(getBounds());
        // Maps the bitmap onto the bounds: a 100x80 bitmap in 200x160 bounds scales by 2 on each
        // axis, then shifts to the bounds' corner.
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(matrix);
        // Radius is an eighth of the shorter side, 20 for 200x160.
        float radius = Math.min(rect.width(), rect.height()) / 8f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
