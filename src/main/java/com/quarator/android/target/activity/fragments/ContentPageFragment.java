/*
 * Configures a web page fragment from its arguments. setupToolbar adopts the "web_url" argument as
 * the page URL when none is set yet, and shows "activity_title" in the toolbar or else a localized
 * browse title. Views found by id are cached in a map that onDestroyView clears. onActivityResult
 * handles request code 1 by calling setupContent on success and backing out of the host activity
 * otherwise.
 */
package com.quarator.android.target.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarator.android.target.support.StringResources;
import com.quarator.android.target.support.WebUrl;
import com.quarator.android.target.views.ToolbarTitleView;

import java.util.HashMap;

/**
 * Web page fragment that shows the URL and title passed in its arguments.
 */
public final class ContentPageFragment extends WebPageFragment {
    private final String pageTitle = "Content Page";
    /**
     * Maps boxed view ids to views found under the current root view; findCachedView creates it
     * lazily and clearViewCache empties it.
     */
    private HashMap viewCache;

    public ContentPageFragment() {
    }

    @Override
    protected void setupToolbar(Toolbar toolbar, ToolbarTitleView toolbarTitle) {
        TextView title;
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString("web_url");
            // A URL that is already set takes precedence, so the argument only seeds a fragment
            // that has no URL yet.
            if (url != null && getUrl() == null) {
                setUrl(new WebUrl(url));
            }
            String text = args.getString("activity_title");
            if (text != null) {
                if (!(toolbarTitle == null || (title = toolbarTitle.getTitle()) == null)) {
                    title.setText(text);
                }
                // Returning here skips the localized fallback below, which applies only when there
                // are no arguments or no activity_title.
                return;
            }
        }
        if (!(toolbarTitle == null || (title = toolbarTitle.getTitle()) == null)) {
            title.setText(StringResources.getMessage("BrowseNavigationBarTitle"));
        }
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up a view of the fragment by id, caching it until the view is destroyed.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // Nothing is cached here, so a later call retries once getView returns a view.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // A null result from findViewById is stored too, but the null check above treats it as
            // missing, so the lookup repeats on the next call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored once the superclass has handled them.
        if (requestCode != 1) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            setupContent();
            return;
        }
        // Any result other than RESULT_OK backs out through the host activity; with no activity
        // attached nothing happens.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views of the destroyed hierarchy so that a recreated view is looked up
        // afresh instead of returning stale views.
        clearViewCache();
    }

    @Override
    protected String getPageTitle() {
        return this.pageTitle;
    }
}
