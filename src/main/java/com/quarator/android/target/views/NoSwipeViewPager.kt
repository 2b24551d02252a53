/*
 * Returning false from both touch hooks means the pager neither intercepts touches meant for its
 * pages nor drags on its own. Touches still reach child views, but they never swipe between pages.
 */
package com.quarator.android.target.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that the user cannot swipe; pages change only through setCurrentItem.
 */
class NoSwipeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
