/*
 * Declares a final class with one method whose return type is a list of AutoSuggestion groups.
 */
package com.quarator.android.target.models;

import com.quarator.android.target.domain.AutoSuggestion;

import java.util.List;

public final class SuggestionSource {

    public final List<AutoSuggestion> getSuggestions() {
        throw null;
    }
}
