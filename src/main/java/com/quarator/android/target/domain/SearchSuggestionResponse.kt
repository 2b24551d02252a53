/*
 * Suggestions together with a status code; the list itself is never null.
 */
package com.quarator.android.target.domain

data class SearchSuggestionResponse(
    val responseBody: List<SearchSuggestion>,
    val code: Int
)
