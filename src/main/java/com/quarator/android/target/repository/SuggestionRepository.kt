/*
 * Loads popular and search suggestions from TargetService and delivers each kind through its own
 * SingleLiveEvent. Each load method enqueues an asynchronous request and returns the event at
 * once, and the Retrofit callback later posts a Resource to it. Network failures post an error
 * Resource, while any HTTP response, even a failing one, posts a success that wraps the list and
 * the status code.
 */
package com.quarator.android.target.repository

import com.quarator.android.target.domain.PopularSuggestions
import com.quarator.android.target.domain.PopularSuggestionsResponse
import com.quarator.android.target.domain.SearchSuggestion
import com.quarator.android.target.domain.SearchSuggestionResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.SingleLiveEvent
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * This is the repository class for connecting the UI to the Service.
 */
class SuggestionRepository : KoinComponent {

    private val apiService: TargetService by inject()

    /**
     * There is one event per suggestion kind, reused across calls, so repeated loads post into the
     * same object the caller already holds.
     */
    private val popularSuggestions: SingleLiveEvent<Resource<PopularSuggestionsResponse>> = SingleLiveEvent()
    private val searchSuggestions: SingleLiveEvent<Resource<SearchSuggestionResponse>> = SingleLiveEvent()


    fun loadPopularSuggestions(): SingleLiveEvent<Resource<PopularSuggestionsResponse>> {
        fetchPopular()
        return popularSuggestions
    }

    /**
     * Overlapping calls for different text all post to searchSuggestions, in the order their
     * responses arrive rather than the order they were requested.
     */
    fun loadSearchSuggestions(text: String): SingleLiveEvent<Resource<SearchSuggestionResponse>> {
        fetchSearch(text)
        return searchSuggestions
    }


    private fun fetchPopular() {
        val call: Call<List<PopularSuggestions>> = apiService.getPopularSuggestions()
        Timber.d("${call.request().url()}")
        call.enqueue(object : Callback<List<PopularSuggestions>> {

            override fun onFailure(call: Call<List<PopularSuggestions>>, t: Throwable) {
                Timber.e(t)
                popularSuggestions.postValue(Resource.error(WrappedException(t), t.message.toString()))
            }

            override fun onResponse(
                call: Call<List<PopularSuggestions>>,
                response: Response<List<PopularSuggestions>>
            ) {
                if (response.code() == 200) {
                    popularSuggestions.postValue(Resource.success(PopularSuggestionsResponse(response.body()!!,response.code())))
                } else {
                    // A non-200 code such as 404 still posts a success, with an empty list and
                    // 404, so only the carried code tells it apart from a 200 with an empty list.
                    popularSuggestions.postValue(Resource.success(PopularSuggestionsResponse(emptyList(),response.code())))
                }
            }
        })
    }


    private fun fetchSearch(term:String) {
        val call: Call<List<SearchSuggestion>> = apiService.getSearchSuggestions(term)
        Timber.d("${call.request().url()}")
        call.enqueue(object : Callback<List<SearchSuggestion>> {

            override fun onFailure(call: Call<List<SearchSuggestion>>, t: Throwable) {
                Timber.e(t)
                // The exception message goes to Resource.error, where host-resolution and timeout
                // messages become NETWORK_UNAVAILABLE.
                searchSuggestions.postValue(Resource.error(WrappedException(t), t.message.toString()))

            }

            override fun onResponse(
                call: Call<List<SearchSuggestion>>,
                response: Response<List<SearchSuggestion>>
            ) {
                if (response.code() == 200) {
                    searchSuggestions.postValue(Resource.success(SearchSuggestionResponse(response.body()!!,response.code())))
                } else {
                    searchSuggestions.postValue(Resource.success(SearchSuggestionResponse(emptyList(),response.code())))
                }
            }
        })
    }
}
