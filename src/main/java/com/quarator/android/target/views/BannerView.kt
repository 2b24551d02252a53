/*
 * Inflates the banner layout and forwards taps on the card or its button to one listener, while
 * setAppResourcesParser fills the text and decides what is visible. Both taps call the same
 * onBannerClick, so the listener cannot tell them apart. Taps before setListener do nothing.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.support.AppResources

/**
 * Alert banner of the home screen, shown only while the app resources carry a banner message.
 */
class BannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var listener: BannerListener? = null

    init {
        inflate(context, R.layout.view_banner, this)
        findViewById<View>(R.id.bannerCardView).setOnClickListener { listener?.onBannerClick() }
        findViewById<Button>(R.id.bannerActionButton).setOnClickListener { listener?.onBannerClick() }
    }

    interface BannerListener {
        fun onBannerClick()
    }

    fun setListener(listener: BannerListener) {
        this.listener = listener
    }

    fun setAppResourcesParser(appResources: AppResources) {
        val banner = appResources.resources.bannerMessage
        // A null or blank message hides the whole banner, so a banner with only a button URL stays
        // hidden.
        visibility = if (banner?.message.isNullOrBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.bannerTextView).text = banner?.message
        findViewById<Button>(R.id.bannerActionButton).apply {
            text = banner?.buttonText
            // The button needs both text and a URL. Its own visibility is still set while the
            // whole banner is GONE.
            visibility = if (banner?.buttonUrl.isNullOrBlank() || banner?.buttonText.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
