/*
 * Delegates popular and search suggestion loading to the repository-package SuggestionRepository,
 * which it creates itself, and returns each result as LiveData wrapped in Resource.
 */
package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.domain.PopularSuggestionsResponse
import com.quarator.android.target.domain.SearchSuggestionResponse
import com.quarator.android.target.repository.Resource

class SuggestionRepository {

    private var service = com.quarator.android.target.repository.SuggestionRepository()

    fun getPopularSuggestions(): LiveData<Resource<PopularSuggestionsResponse>> = service.loadPopularSuggestions()

    /**
     * Returns whatever LiveData the service gives for this text, with no caching in this class.
     */
    fun getSearchSuggestions(text: String): LiveData<Resource<SearchSuggestionResponse>> =
        service.loadSearchSuggestions(text)
}
