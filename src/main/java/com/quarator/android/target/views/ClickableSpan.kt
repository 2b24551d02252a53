/*
 * Turns the first occurrence of a substring into a clickable span that calls a callback, changing
 * and returning the same SpannableString.
 */
package com.quarator.android.target.views

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

fun SpannableString.withClickableSpan(clickablePart: String, onClickListener: () -> Unit): SpannableString {
  val clickableSpan = object : ClickableSpan() {
    override fun onClick(widget: View) {
      onClickListener()
    }

    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      ds.color = 0xff0000ff.toInt()
    }
  }
  // Only the first match gets the span, and indexOf returns -1 when the part is absent.
  val startIndexOfLink = this.indexOf(clickablePart)
  this.setSpan(
    clickableSpan,
    startIndexOfLink,
    startIndexOfLink + clickablePart.length,
    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
  )
  return this
}
