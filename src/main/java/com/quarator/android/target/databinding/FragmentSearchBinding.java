/*
 * View binding for fragment_search. inflate inflates the layout without attaching, adds it to the
 * parent when asked, and hands the root to bind. bind looks up eleven children by id in a fixed
 * order and builds the binding from them. If one is missing it throws NullPointerException with
 * the resource name of the first absent view.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quarator.android.target.R;
import com.quarator.android.target.views.PopularProductCardRecyclerView;

/**
 * Binds the fragment_search layout, whose root is searchFragmentLayout.
 */
public final class FragmentSearchBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView and getRoot; bind does no separate lookup for it.
   */
  @NonNull
  public final LinearLayout searchFragmentLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final ImageView scanEntryBtn;

  @NonNull
  public final RecyclerView searchSuggestionsView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtRecentSearch;

  @NonNull
  public final TextView recentSearchClear;

  @NonNull
  public final RecyclerView recentSearchRecyclerView;

  /**
   * Typed as plain View, so a view of any class with that id passes the lookup.
   */
  @NonNull
  public final View recentSearchTitleSplitter;

  @NonNull
  public final LinearLayout popularProductsContainer;

  @NonNull
  public final PopularProductCardRecyclerView productList;

  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
      @NonNull LinearLayout searchLayout, @NonNull ImageView scanEntryBtn,
      @NonNull RecyclerView searchSuggestionsView, @NonNull ScrollView scrollView,
      @NonNull TextView txtRecentSearch, @NonNull TextView recentSearchClear,
      @NonNull RecyclerView recentSearchRecyclerView, @NonNull View recentSearchTitleSplitter,
      @NonNull LinearLayout popularProductsContainer,
      @NonNull PopularProductCardRecyclerView productList) {
    this.rootView = rootView;
    this.searchFragmentLayout = rootView;
    this.closeButton = closeButton;
    this.searchLayout = searchLayout;
    this.scanEntryBtn = scanEntryBtn;
    this.searchSuggestionsView = searchSuggestionsView;
    this.scrollView = scrollView;
    this.txtRecentSearch = txtRecentSearch;
    this.recentSearchClear = recentSearchClear;
    this.recentSearchRecyclerView = recentSearchRecyclerView;
    this.recentSearchTitleSplitter = recentSearchTitleSplitter;
    this.popularProductsContainer = popularProductsContainer;
    this.productList = productList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the inflater use the parent's layout
    // params without adding the view, so the view is added at most once, just below.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      // Reached with a null parent this would throw, so a caller asking to attach must pass one.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    // Every missing view leaves through one exit, with id holding the last id tried. For example,
    // a layout without scanEntryBtn fails after closeButton and searchLayout were found, and the
    // message names scanEntryBtn.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.scanEntryBtn;
      ImageView scanEntryBtn = rootView.findViewById(id);
      if (scanEntryBtn == null) {
        break missingId;
      }

      id = R.id.search_suggestions_view;
      RecyclerView searchSuggestionsView = rootView.findViewById(id);
      if (searchSuggestionsView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txt_recent_search;
      TextView txtRecentSearch = rootView.findViewById(id);
      if (txtRecentSearch == null) {
        break missingId;
      }

      id = R.id.recent_search_clear;
      TextView recentSearchClear = rootView.findViewById(id);
      if (recentSearchClear == null) {
        break missingId;
      }

      id = R.id.recent_search_recycler_view;
      RecyclerView recentSearchRecyclerView = rootView.findViewById(id);
      if (recentSearchRecyclerView == null) {
        break missingId;
      }

      id = R.id.recent_search_title_splitter;
      View recentSearchTitleSplitter = rootView.findViewById(id);
      if (recentSearchTitleSplitter == null) {
        break missingId;
      }

      id = R.id.popular_products_container;
      LinearLayout popularProductsContainer = rootView.findViewById(id);
      if (popularProductsContainer == null) {
        break missingId;
      }

      id = R.id.product_list;
      // The type comes from the assignment, so a view with this id but of another class fails with
      // ClassCastException rather than the missing-view error.
      PopularProductCardRecyclerView productList = rootView.findViewById(id);
      if (productList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a layout with another root type fails even when
      // all children are found.
      return new FragmentSearchBinding((LinearLayout) rootView, closeButton, searchLayout,
          scanEntryBtn, searchSuggestionsView, scrollView, txtRecentSearch, recentSearchClear,
          recentSearchRecyclerView, recentSearchTitleSplitter, popularProductsContainer,
          productList);
    }
    // getResourceName gives the full package:type/entry name of the id, which becomes the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
