/*
 * Applies a font resource, and optionally a color, to spanned text by changing the TextPaint. The
 * constructor loads the typeface with ResourcesCompat.getFont, and both the draw hook and the
 * measure hook call applyStyle, so text is measured in the same font it is drawn in.
 */
package com.quarator.android.target.support;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;
    private int color = -1;

    public CustomTypefaceSpan(final Context context, final int resId) {
        if (this.typeface == null) {
            typeface = ResourcesCompat.getFont(context, resId);
        }
    }

    private void applyStyle(TextPaint paint) {
        paint.setTypeface(typeface);
        // A color of -1 means no color is applied, and the paint keeps the color it already has.
        if (color != -1) {
            paint.setColor(color);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyStyle(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint);
    }
}
