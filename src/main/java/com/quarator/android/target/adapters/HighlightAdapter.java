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
     * @param text String in which the search is performed
     * @param term String to be searched for
     */
    protected static SpannableStringBuilder highlightMatches(String text, String term) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int idx;
        // The empty check is needed because contains("") is always true, so an empty term would loop
        // forever. For example, "abcab" with "ab" gives the pieces "ab" and "cab", each with "ab"
        // in bold.
        while (!term.isEmpty() && text.contains(term)) {
            idx = text.indexOf(term);
            final String match = text.substring(0, idx + term.length());

            ssb.append(markMatch(match, term));
            text = text.substring(idx + term.length());
        }
        ssb.append(text);
        return ssb;
    }

    /**
     * Bolds only the first occurrence of term in text.
     */
    protected static SpannableStringBuilder markMatch(String text, String term) {
        int idx = text.indexOf(term);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (term.length() > 0) {
            ssb.setSpan(new BoldStyleSpan(Typeface.BOLD), idx, idx + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }
}
