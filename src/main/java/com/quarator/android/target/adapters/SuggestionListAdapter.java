/*
 * Adapter for an ExpandableListView showing AutoSuggestion groups, each with a list of
 * SuggestionItem children. getGroupView draws the group type in upper case and expands that group.
 * getChildView draws the item's HTML label, an optional sublabel and an icon that is hidden on the
 * last child of a group. Both views reuse convertView when the list supplies one. Ids are plain
 * positions, and hasStableIds reports false to match.
 */
package com.quarator.android.target.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.android.target.R;
import com.quarator.android.target.domain.AutoSuggestion;
import com.quarator.android.target.domain.SuggestionItem;

import java.util.ArrayList;
import java.util.List;

public class SuggestionListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so the adapter reports zero groups until the list holds data.
     */
    private List<AutoSuggestion> groups = new ArrayList<>();

    public SuggestionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child lookups go through the group's item list, so out-of-range positions throw from the
        // list rather than being checked here.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position serves as the id, so ids shift when items move, which is why hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SuggestionItem item = (SuggestionItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // Inflates only when no recycled view is offered, and the null parent means the row
            // root's layout parameters are not applied.
            convertView = inflater.inflate(R.layout.suggestion_item, null);
        }

        final TextView label = convertView.findViewById(R.id.suggestionItemLabel);
        // The label is parsed as HTML, so markup such as "<b>ab</b>c" shows "ab" in bold.
        label.setText(Html.fromHtml(item.getLabel()));
        final TextView sublabel = convertView.findViewById(R.id.suggestionItemSublabel);
        String sublabelText = item.getSublabel();
        // When isNotEmpty rejects the text, GONE removes the sublabel so that it takes up no space.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(sublabelText)) {
            sublabel.setText(sublabelText);
            sublabel.setVisibility(View.VISIBLE);
        } else {
            sublabel.setVisibility(View.GONE);
        }
        ImageView icon = convertView.findViewById(R.id.suggestionItemIcon);
        // INVISIBLE keeps the icon's space, so the last child stays aligned with its siblings.
        icon.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final AutoSuggestion group = (AutoSuggestion) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.suggestion_group, null);
        }
        ((TextView) convertView.findViewById(R.id.suggestionGroupLabel)).setText(group.getType().toUpperCase());
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets clicks on children reach the list's child click handling.
        return true;
    }
}
