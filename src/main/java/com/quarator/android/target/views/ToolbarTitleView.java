/*
 * Inflates a layout holding one text view and hands that view out, so each screen fills or styles
 * the title directly instead of through setters.
 */
package com.quarator.android.target.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarator.android.target.R;

/**
 * Custom title area of the activity toolbar; each screen sets its own text on getTitle().
 */
public class ToolbarTitleView extends FrameLayout {

    private final TextView title;

    public ToolbarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_toolbar_title, this);
        // The inflated layout must contain R.id.title, or findViewById returns null and getTitle
        // hands out null.
        title = findViewById(R.id.title);
    }

    public TextView getTitle() {
        return title;
    }
}
