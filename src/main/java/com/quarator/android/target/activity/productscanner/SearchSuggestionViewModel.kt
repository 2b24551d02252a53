/*
 * Forwards suggestion requests to SuggestionRepository and returns its LiveData unchanged.
 * popularSuggestions is a getter, so each read calls the repository again; a screen should keep
 * and observe the value from one read.
 */
package com.quarator.android.target.activity.productscanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quarator.android.target.data.repo.SuggestionRepository
import com.quarator.android.target.domain.PopularSuggestionsResponse
import com.quarator.android.target.domain.SearchSuggestionResponse
import com.quarator.android.target.repository.Resource

class SearchSuggestionViewModel : ViewModel() {

    private val suggestionRepository = SuggestionRepository()

    val popularSuggestions: LiveData<Resource<PopularSuggestionsResponse>> get() {
        return suggestionRepository.getPopularSuggestions()
    }

    /**
     * Each call starts a repository request for the given text and returns that request's
     * LiveData.
     */
    fun getSearchSuggestions(text: String): LiveData<Resource<SearchSuggestionResponse>> {
        return suggestionRepository.getSearchSuggestions(text)
    }
}
