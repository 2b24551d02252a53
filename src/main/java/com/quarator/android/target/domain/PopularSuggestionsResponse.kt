/*
 * Suggestion groups with a status code; both are required.
 */
package com.quarator.android.target.domain

data class PopularSuggestionsResponse(
    val responseBody: List<PopularSuggestions>,
    val code: Int
)
