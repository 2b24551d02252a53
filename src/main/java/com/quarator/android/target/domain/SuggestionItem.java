/*
 * Holds one suggestion's label, sublabel and url, which have getters but no setters here.
 */
package com.quarator.android.target.domain;

public class SuggestionItem {

    private String label;
    private String sublabel;
    private String url;

    public String getLabel() {
        return label;
    }

    public String getSublabel() {
        return sublabel;
    }

    public String getUrl() {
        return url;
    }
}
