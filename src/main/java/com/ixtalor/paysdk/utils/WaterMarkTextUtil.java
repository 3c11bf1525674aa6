/*
 * Replaces a View's background with a Drawable that repeats one text in a tilted grid. The text
 * size is converted from 14sp to pixels once, when the drawable is built. draw recomputes the grid
 * from the current bounds, so the pattern follows size changes. Any background the view had before
 * is replaced.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 页面水印: 以半透明倾斜文字铺满 View 背景
 */
public class WaterMarkTextUtil {

    public void setWaterMarkTextBg(View view, Context context, String text) {
        if (view == null || context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // 14sp is scaled by the display density and the user's font scale, giving the same visual
        // size on every screen.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        view.setBackground(new WaterMarkDrawable(text, textSize));
    }

    /**
     * The text, colour and size are fixed at construction; only alpha and the colour filter can
     * change afterwards.
     */
    private static class WaterMarkDrawable extends Drawable {
        private static final float DEGREES = -20f;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WaterMarkDrawable(String text, float textSize) {
            this.text = text;
            // Semi-transparent black; a later setAlpha replaces only this alpha value.
            paint.setColor(0x1F000000);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            // 文字间距: 横向为文字宽度的两倍, 纵向为字号的五倍
            float stepX = Math.max(paint.measureText(text) * 2, 1f);
            float stepY = Math.max(paint.getTextSize() * 5, 1f);
            // 旋转后画面四角仍需铺满, 绘制范围取对角线长度
            int diagonal = (int) Math.sqrt((double) width * width + (double) height * height);
            canvas.save();
            // The canvas, not each string, is rotated about the centre, so the whole grid tilts
            // together; save and restore limit the rotation to this drawable.
            canvas.rotate(DEGREES, bounds.centerX(), bounds.centerY());
            // y is the text baseline, and rows start half a diagonal above the centre.
            for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY) {
                for (float x = bounds.centerX() - diagonal / 2f; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            // Requests a redraw so the new alpha takes effect without waiting for another
            // invalidation.
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the framework that content behind this drawable shows through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
