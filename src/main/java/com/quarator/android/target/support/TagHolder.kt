package com.quarator.android.target.support

/**
 * state starts at 0. value must be set before it is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class TagHolder {
    var state: Int = 0
    lateinit var value: Any
}
