/*
 * Inflates the search layout, wires the keyboard search action and the back button, and hands
 * results to the callback. submit trims the box's text and ignores empty input. It then picks
 * ProductListFragment2 when remote config enables the native list, or otherwise a
 * ProductListFragment whose web_url is the preferences search URL followed by the encoded text.
 */
package com.quarator.android.target.views

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.quarator.android.target.R
import com.quarator.android.target.activity.fragments.BaseToolbarFragment
import com.quarator.android.target.activity.fragments.ProductListFragment
import com.quarator.android.target.activity.fragments.ProductListFragment2
import com.quarator.android.target.models.Checkout
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.RemoteConfigUtil
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.net.URLEncoder

/**
 * Search bar: a search entered in its box (search_box) becomes a product list fragment that the
 * callback shows. Screens register it on the EventBus while they are shown.
 */
class SearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), KoinComponent {

    private val preferences: AppPreferences by inject()
    private var callback: SearchViewContract.SearchViewCallback? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.view_search, this)
        findViewById<EditText>(R.id.search_box).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                submit()
            } else false
        }
        findViewById<ImageButton>(R.id.searchBackButton).setOnClickListener {
            // Clears the box before telling the callback, so a reopened bar starts empty.
            resetSearch()
            callback?.onSearchClosed()
        }
    }

    fun setSearchViewCallback(callback: SearchViewContract.SearchViewCallback) {
        this.callback = callback
    }

    /** Puts the text in the box and searches for it. */
    fun setSearchText(text: String) {
        findViewById<EditText>(R.id.search_box).setText(text)
        // The text always goes into the box, but blank text starts no search.
        submit()
    }

    fun resetSearch() {
        findViewById<EditText>(R.id.search_box).setText("")
    }

    /** Logging out clears what the user typed. */
    fun onEventMainThread(event: Checkout) {
        // Any Checkout event clears the box; the event's contents are not read.
        resetSearch()
    }

    private fun submit(): Boolean {
        // Trimming makes spaces alone count as empty, so "  " returns false and the key is left
        // unhandled.
        val text = findViewById<EditText>(R.id.search_box).text.toString().trim()
        if (text.isEmpty()) return false
        // With no callback set, the search is dropped but still reported as handled.
        callback?.onSearchEntered(resultsFragment(text))
        return true
    }

    private fun resultsFragment(text: String): BaseToolbarFragment {
        // Checked on every search, so a config change applies from the next search.
        if (RemoteConfigUtil.getInstance().isNativeProductListEnabled()) {
            return ProductListFragment2.newSearchInstance(text)
        }
        val fragment = ProductListFragment()
        fragment.arguments = Bundle().apply {
            // encode turns spaces into +, so "red shoes" appends red+shoes. Plain concatenation
            // means the stored search URL must end where the term belongs.
            putString("web_url", preferences.getSearchUrl() + URLEncoder.encode(text, "UTF-8"))
        }
        return fragment
    }
}
