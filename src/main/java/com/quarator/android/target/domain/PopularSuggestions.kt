/*
 * A list of suggestion items that may contain nulls and is empty by default.
 */
package com.quarator.android.target.domain

data class PopularSuggestions(val items: List<PopularSuggestionItem?> = emptyList())
