/*
 * Superscript span that halves the text size and raises it by the gap between the old and new
 * ascents, scaled by one minus baselineRatio; a ratio outside 0 to 1 stays 0.
 */
package com.quarator.android.target.support;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class SuperscriptShiftSpan extends SuperscriptSpan {
    private int shrinkFactor = 2;
    private float baselineRatio = 0f;

    public SuperscriptShiftSpan(float baselineRatio) {
        if (baselineRatio > 0 && baselineRatio < 1) {
            this.baselineRatio = baselineRatio;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        final float oldAsc = tp.ascent();
        tp.setTextSize(tp.getTextSize() / shrinkFactor);
        final float newAsc = tp.getFontMetrics().ascent;
        // This equals (oldAsc - newAsc) * (1 - ratio). Ascents are negative, so with oldAsc -20,
        // newAsc -10 and ratio 0.5 the shift is -5, which raises the text.
        tp.baselineShift += oldAsc - oldAsc * baselineRatio - (newAsc - baselineRatio * newAsc);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        updateDrawState(textPaint);
    }
}
