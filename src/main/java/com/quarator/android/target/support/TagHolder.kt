package com.quarator.android.target.support

/**
 * state starts at 0. what must be set before it is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class TagHolder {
    var state: Int = 0
    lateinit var what: Any
}
