// Stand-in for the two-sided icon toggle switch library (com.polyak.iconswitch): a track with a list
// icon on the left and a map-pin icon on the right; a tap moves the thumb to the other side and
// tells the listener.
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws fixed list and pin shapes and ignores styling attributes, unlike the library's switch,
 * which takes its icons and colours from the layout; the thumb jumps at once, with no animation or
 * drag.
 */
public class IconSwitch extends View {

    public enum Checked {
        LEFT, RIGHT
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(Checked current);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT);
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    /** Moves the thumb without telling the listener. */
    public void setChecked(Checked checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (88 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float half = w / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(60, 0, 0, 0));
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, paint);
        paint.setColor(Color.WHITE);
        float left = checked == Checked.LEFT ? 0 : half;
        canvas.drawRoundRect(new RectF(left + 2, 2, left + half - 2, h - 2), h / 2f, h / 2f, paint);

        float unit = h / 6f;
        paint.setStrokeWidth(unit / 2f);
        paint.setColor(checked == Checked.LEFT ? Color.DKGRAY : Color.WHITE);
        float cx = half / 2f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawLine(cx - unit * 1.5f, h / 2f + i * unit, cx + unit * 1.5f, h / 2f + i * unit, paint);
        }
        paint.setColor(checked == Checked.RIGHT ? Color.DKGRAY : Color.WHITE);
        canvas.drawCircle(half + half / 2f, h / 2f - unit / 2f, unit * 1.2f, paint);
        canvas.drawLine(half + half / 2f, h / 2f, half + half / 2f, h / 2f + unit * 1.8f, paint);
    }
}
