/*
 * Extension that configures a TagHolder and then applies its value as a span, with its state as
 * the flags, to the first occurrence of target.
 */
package com.quarator.android.target.support

import android.text.SpannableString

fun SpannableString.spanWith(target: String, configure: TagHolder.() -> Unit) {
    with(TagHolder()) {
        configure()
        // Only the first match is spanned. A missing target gives -1, which setSpan rejects with
        // an exception.
        val start = this@spanWith.indexOf(target)
        this@spanWith.setSpan(value, start, start + target.length, state)
    }
}
