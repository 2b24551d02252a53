/*
 * One suggested search term, held as its non-null text.
 */
package com.quarator.android.target.domain

data class SearchSuggestion(val suggestionText: String)
