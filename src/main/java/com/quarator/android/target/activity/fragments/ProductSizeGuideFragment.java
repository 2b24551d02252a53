/*
 * Shows the product size guide in a web page and restyles it once loading ends. onPageFinished
 * runs injectScript in the page through a javascript: URL, which appends a style element built
 * from sizeChartCss to the document head. It then hides the loading overlay 50 ms later. The
 * toolbar shows a localized title, and views found by id are cached in viewCache until
 * onDestroyView clears it. getPageTitle supplies the screen name that the base class reports on
 * each resume.
 */
package com.quarator.android.target.activity.fragments;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarator.android.target.support.StringResources;
import com.quarator.android.target.views.ToolbarTitleView;

import java.util.HashMap;

/**
 * Web page fragment showing the product size guide, restyled with injected CSS.
 */
public final class ProductSizeGuideFragment extends WebPageFragment {
    private final String pageTitle = "Product Size Guide";
    private HashMap viewCache;

    /**
     * This value is spliced into a double-quoted JavaScript string in injectScript, so it
     * must hold no double quote or raw line break.
     */
    private final String sizeChartCss = kotlin.text.StringsKt.replace("\n.size-chart-container {\n    padding: 16px\n}\n\n.size-chart-container .view-all-chart, .size-chart-heading {\n    display:none\n}\n\n.size-chart-content {\n    float: left;\n    width: 100%\n}\n\n.size-chart {\n    width: 100%;\n    margin-bottom: 20px;\n    font-size: 12px;\n    font-weight: normal\n}\n\n.size-chart td, .size-chart th {\n    padding: 12px 12px;\n    border: 2px solid #fff;\n    font-size: inherit;\n    font-weight: inherit;\n    line-height: 1.3em\n}\n\n.size-chart thead {\n    background: #3d3935;\n    color: #fff;\n    font-family: Arial, sans-serif;\n    font-weight: bold\n}\n\n.size-chart .odd {\n    background: #fff\n}\n\n.size-chart .even {\n    background: #f8f8f8\n}\n\n    ", "\n", "", false);
    /**
     * Relies on sizeChartCss being declared above it: instance fields initialize in declaration
     * order, so a reordering would splice the text null into the script. The replace call has
     * already stripped the line breaks from the CSS, so the style text stays inside one JavaScript
     * string literal.
     */
    private final String injectScript = "\njavascript:var parent = document.getElementsByTagName('head').item(0); var style = document.createElement('style'); style.type = 'text/css'; style.innerHTML = \"" + this.sizeChartCss + "\"; parent.appendChild(style); \n    ";

    public ProductSizeGuideFragment() {
    }

    @Override
    protected void setupToolbar(Toolbar toolbar, ToolbarTitleView toolbarTitle) {
        TextView title;
        // Leaves the title untouched when there is no title view or it holds no TextView.
        if (!(toolbarTitle == null || (title = toolbarTitle.getTitle()) == null)) {
            title.setText(StringResources.getMessage("ProductSizeGuideViewControllerTitle"));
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
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views of the destroyed hierarchy so that a recreated view is looked up
        // afresh.
        clearViewCache();
    }

    @Override
    public void onPageFinished() {
        WebView webView = getWebView();
        if (webView != null) {
            // Runs only in a page that has already loaded, and adds the size chart rules to that
            // page's head.
            webView.loadUrl("javascript:" + this.injectScript + " ");
        }
        // Give the injected style a moment to apply before showing the page
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs 50 ms after onPageFinished, whether or not a WebView was present to inject
                // into.
                ProductSizeGuideFragment.this.hideLoadingOverlay();
            }
        }, 50);
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    protected String getPageTitle() {
        return this.pageTitle;
    }
}
