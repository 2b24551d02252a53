/*
 * Plain holder pairing a code string with a URL string, compared by identity.
 */
package com.quarator.android.target.models

class CodeUrlPair(
    val code: String,
    val url: String
)
