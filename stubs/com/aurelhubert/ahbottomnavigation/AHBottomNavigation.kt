// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation): a bottom bar of tabs, each an
// icon over a title with an optional badge; tapping a tab or setting the current item reports the
// tab to the listener.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AHBottomNavigation(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    enum class TitleState { ALWAYS_SHOW }

    fun interface OnTabSelectedListener {
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    private class Tab(val view: View, val icon: ImageView, val title: TextView, val badge: TextView)

    private val tabs = ArrayList<Tab>()
    private var currentItem = 0
    private var listener: OnTabSelectedListener? = null
    private var titleTypeface: Typeface? = null
    private var titleState: TitleState? = null
    private var accentColor = Color.BLACK
    private val inactiveColor = Color.GRAY
    private var notificationBackgroundColor = Color.RED

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.WHITE)
    }

    fun addItem(item: AHBottomNavigationItem) {
        val position = tabs.size
        val column = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
        }
        val icon = ImageView(context).apply { setImageResource(item.drawableRes) }
        val title = TextView(context).apply {
            text = item.title
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        column.addView(icon, LayoutParams(dp(24), dp(24)))
        column.addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val badge = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.CENTER
            setPadding(dp(4), 0, dp(4), 0)
            visibility = View.GONE
        }
        val cell = FrameLayout(context).apply {
            addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT))
            addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                    Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { leftMargin = dp(20) })
            setOnClickListener { setCurrentItem(position) }
        }
        addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        tabs.add(Tab(cell, icon, title, badge))
        refresh()
    }

    /** Selects a tab and tells the listener, which learns whether it was already selected. */
    fun setCurrentItem(position: Int) {
        val wasSelected = position == currentItem
        currentItem = position
        refresh()
        // The listener's answer is ignored here, so the tab is already selected when it is asked;
        // the library leaves the selection unchanged when the listener returns false.
        listener?.onTabSelected(position, wasSelected)
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    fun setTitleTypeface(typeface: Typeface?) {
        titleTypeface = typeface
        refresh()
    }

    fun setTitleState(state: TitleState) {
        titleState = state
        refresh()
    }

    fun setAccentColor(color: Int) {
        accentColor = color
        refresh()
    }

    fun setNotificationBackgroundColor(color: Int) {
        notificationBackgroundColor = color
        refresh()
    }

    /** An empty text hides the badge of that tab. */
    fun setNotification(text: String, position: Int) {
        tabs[position].badge.text = text
        refresh()
    }

    private fun refresh() {
        tabs.forEachIndexed { index, tab ->
            val selected = index == currentItem
            val color = if (selected) accentColor else inactiveColor
            tab.icon.setColorFilter(color)
            tab.title.setTextColor(color)
            tab.title.typeface = titleTypeface
            // Titles always show with ALWAYS_SHOW; otherwise only the selected tab has one.
            tab.title.visibility = if (titleState == TitleState.ALWAYS_SHOW || selected) View.VISIBLE else View.GONE
            tab.badge.background = GradientDrawable().apply {
                cornerRadius = dp(8).toFloat()
                setColor(notificationBackgroundColor)
            }
            tab.badge.visibility = if (tab.badge.text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
