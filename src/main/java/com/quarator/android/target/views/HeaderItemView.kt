/*
 * Shows a header message in which the word Login is a tappable link that reports to an optional
 * listener. The layout is inflated into this view in init, so the header_msg TextView exists
 * before setView looks it up. The companion holds a single view type id that all instances share.
 */
package com.quarator.android.target.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quarator.android.target.R

class HeaderItemView(context: Context): LinearLayout(context) {

  @SuppressLint("SetTextI18n")
  fun setView(listener: HeaderItemListener?) {

    val spannableText =  SpannableString("${"Don\u2019t lose your wishlist"}! ${"Login"} to save your wishlist across devices")

    // The listener is read only when the link is tapped, so a null listener leaves the link doing
    // nothing.
    spannableText.withClickableSpan("Login") { listener?.onLoginClick() }

    findViewById<TextView>(R.id.header_msg).visibility = View.VISIBLE
    // LinkMovementMethod passes taps on to the ClickableSpan, and without it the Login text would
    // not react.
    findViewById<TextView>(R.id.header_msg).movementMethod = LinkMovementMethod.getInstance()

    findViewById<TextView>(R.id.header_msg).setText(spannableText,  TextView.BufferType.SPANNABLE)
    findViewById<TextView>(R.id.header_msg).isClickable = true
  }

  interface HeaderItemListener {
    fun onLoginClick()
  }

  companion object {
    /**
     * The header row view type, shared by all instances; it starts at 1.
     */
    var itemViewTypeId: Int = 1 //initialize to one
    fun getViewType() = itemViewTypeId
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.header_msg_layout, this, true)
  }
}
