/*
 * Text span that draws and measures its text fake-bold and draws it in black, then still applies
 * the StyleSpan style it was built with.
 */
package com.quarator.android.target.support;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.StyleSpan;

public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
        ds.setColor(Color.BLACK);
        super.updateDrawState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setFakeBoldText(true);
        super.updateMeasureState(ds);
    }
}
