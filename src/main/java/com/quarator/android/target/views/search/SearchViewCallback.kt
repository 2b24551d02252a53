/*
 * Gives this package a short name for the search view's callback type.
 */
package com.quarator.android.target.views.search

import com.quarator.android.target.views.SearchViewContract

typealias SearchViewCallback = SearchViewContract.SearchViewCallback
