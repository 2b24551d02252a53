/*
 * Groups suggestion items under a type string; the static empty() builds an instance with a blank
 * type and an empty list.
 */
package com.quarator.android.target.domain;

import java.util.LinkedList;
import java.util.List;

public class AutoSuggestion {

    private List<SuggestionItem> items;
    private String type;

    /**
     * size() calls items.size(), so items must be set before it runs; this factory sets both
     * fields, whereas a plain new instance leaves them null.
     */
    public static AutoSuggestion empty() {
        final AutoSuggestion result = new AutoSuggestion();
        result.setType("");
        result.setItems(new LinkedList<SuggestionItem>());
        return result;
    }

    public List<SuggestionItem> getItems() {
        return items;
    }

    public String getType() {
        return type;
    }

    public void setItems(List<SuggestionItem> items) {
        this.items = items;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int size() {
        return items.size();
    }
}
