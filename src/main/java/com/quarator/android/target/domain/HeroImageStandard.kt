/*
 * Holds one optional string named standard for a hero image.
 */
package com.quarator.android.target.domain

data class HeroImageStandard(val standard: String? = null)
