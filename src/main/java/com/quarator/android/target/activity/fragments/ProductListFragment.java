package com.quarator.android.target.activity.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarator.android.target.support.Patterns;
import com.quarator.android.target.support.StringResources;
import com.quarator.android.target.views.ToolbarTitleView;
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain;

import java.util.HashMap;

/**
 * Web page fragment showing a product list.
 */
public final class ProductListFragment extends WebPageFragment {
    private final String pageTitle = "Product List";
    private HashMap viewCache;

    public ProductListFragment() {
    }

    @Override
    protected void setupToolbar(Toolbar toolbar, ToolbarTitleView toolbarTitle) {
        TextView title;
        // Always the browse title; arguments are not consulted here.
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
        // A cached null counts as a miss, so ids that findViewById cannot find are searched again
        // each time.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // Nothing is cached while rootView is null, so the lookup is retried later.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The router gets whatever URL is set once super.onCreate returns, matched against PRODUCT_LIST,
        // so it is fixed for this fragment instance.
        setUrlRouter(UrlInterceptorChain.Companion.create(Patterns.matches(getUrl(), Patterns.PRODUCT_LIST), getContext()));
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    protected String getPageTitle() {
        return this.pageTitle;
    }
}
