package com.quarator.android.target.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.quarator.android.target.R;
import com.quarator.android.target.support.BoldStyleSpan;

import java.util.List;

public class HighlightAdapter extends BaseRecyclerAdapter<String> {
    private String query;

    public HighlightAdapter(List<String> list, Context context) {
        super(list, context);
    }

    /**
     * Bolds every occurrence of a string.
     *
     * @param query String in which the search is performed
     * @param el String to be searched for
     */
    protected static SpannableStringBuilder highlightMatches(String query, String el) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int idx;
        // The empty check is needed because contains("") is always true, so an empty el would loop
        // forever. For example, "abcab" with "ab" gives the pieces "ab" and "cab", each with "ab"
        // in bold.
        while (!el.isEmpty() && query.contains(el)) {
            idx = query.indexOf(el);
            final String match = query.substring(0, idx + el.length());

            ssb.append(markMatch(match, el));
            query = query.substring(idx + el.length());
        }
        ssb.append(query);
        return ssb;
    }

    /**
     * Bolds only the first occurrence of el in query.
     */
    protected static SpannableStringBuilder markMatch(String query, String el) {
        int idx = query.indexOf(el);
        SpannableStringBuilder ssb = new SpannableStringBuilder(query);
        if (el.length() > 0) {
            ssb.setSpan(new BoldStyleSpan(Typeface.BOLD), idx, idx + el.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int pos) {

        //find views
        final TextView textView = (TextView) viewHolder.findViewCached(R.id.suggestion);

        if (items != null && items.get(pos) != null) {
            // Only the query is lowercased, so item "Abc" with query "ab" gets no highlight.
            if (query != null && !items.get(pos).isEmpty() && items.get(pos).contains(query.toLowerCase())) {
                textView.setText(highlightMatches(items.get(pos), query.toLowerCase()));
            } else {
                textView.setText(items.get(pos));
            }
        } else {
            textView.setText(items.get(pos));
        }

        //click listener for item
        textView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_item;
    }

    public void setQuery(String q) {
        this.query = q;
        notifyDataSetChanged();
    }
}
