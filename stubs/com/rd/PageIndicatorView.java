// Stand-in for the page indicator library (com.rd.PageIndicatorView): one dot per page of the
// ViewPager in the same screen, the current page's dot highlighted; it follows page changes and
// adapter changes.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * Draws dots with fixed colours, radius and spacing and no transition animation, unlike the
 * library's view, which reads these from attributes and animates FILL changes.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private AnimationType animationType;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int count;
    private int selection;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            updateCount();
        }
    };

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds to the first ViewPager found anywhere under the root view, depth first, whereas
        // the library binds by an id attribute or by setViewPager, which this stub lacks.
        viewPager = findPager(getRootView());
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            viewPager.addOnAdapterChangeListener(adapterListener);
            selection = viewPager.getCurrentItem();
            updateCount();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
            viewPager = null;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Always follows adapter data changes, whereas the library does so only with its dynamic-count
     * setting turned on.
     */
    private void updateCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(adapterObserver);
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(adapterObserver);
            }
            observedAdapter = adapter;
        }
        count = adapter == null ? 0 : adapter.getCount();
        selection = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (Math.max(count, 1) * 16 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * density;
        float step = 16 * density;
        float start = (getWidth() - count * step) / 2f + step / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == selection;
            if (animationType == AnimationType.FILL && !selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(selected ? Color.parseColor("#CC0000") : Color.parseColor("#9E9E9E"));
            canvas.drawCircle(start + i * step, cy, radius, paint);
        }
    }
}
