/*
 * Holds final references to the views of a RelativeLayout hierarchy: two RecyclerViews, a
 * PopularProductCardRecyclerView, text views, a MaterialButton, an ImageButton, a ScrollView,
 * plain divider views and LinearLayout containers. inflate builds the popular_products layout and
 * passes it to bind. bind resolves fourteen child views by ID in a fixed order and stops at the
 * first missing one with a NullPointerException naming it. The root is exposed both through
 * getRoot and through the public contentRoot field.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.quarator.android.target.R;
import com.quarator.android.target.views.PopularProductCardRecyclerView;

public final class PopularProductsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final LinearLayout sectionLayout;

  @NonNull
  public final PopularProductCardRecyclerView productList;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final RecyclerView horizontalList;

  @NonNull
  public final View separator;

  @NonNull
  public final MaterialButton seeAllButton;

  @NonNull
  public final LinearLayout filterRow;

  /**
   * This is the same object as rootView, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  public final RelativeLayout contentRoot;

  /**
   * This field is filled from the view with ID footer_layout, not from an ID matching the field
   * name.
   */
  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final RecyclerView secondaryList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView footerText;

  private PopularProductsBinding(@NonNull RelativeLayout rootView, @NonNull View headerDivider,
      @NonNull LinearLayout sectionLayout, @NonNull PopularProductCardRecyclerView productList,
      @NonNull TextView sectionTitle, @NonNull RecyclerView horizontalList,
      @NonNull View separator, @NonNull MaterialButton seeAllButton,
      @NonNull LinearLayout filterRow, @NonNull RelativeLayout contentRoot,
      @NonNull LinearLayout bottomBar, @NonNull ImageButton closeButton,
      @NonNull ScrollView scrollView, @NonNull RecyclerView secondaryList,
      @NonNull TextView emptyText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.headerDivider = headerDivider;
    this.sectionLayout = sectionLayout;
    this.productList = productList;
    this.sectionTitle = sectionTitle;
    this.horizontalList = horizontalList;
    this.separator = separator;
    this.seeAllButton = seeAllButton;
    this.filterRow = filterRow;
    this.contentRoot = contentRoot;
    this.bottomBar = bottomBar;
    this.closeButton = closeButton;
    this.scrollView = scrollView;
    this.secondaryList = secondaryList;
    this.emptyText = emptyText;
    this.footerText = footerText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopularProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // while returning the layout's own root. Attaching is a separate step below.
    View root = inflater.inflate(R.layout.popular_products, parent, false);
    // This branch requires a non-null parent. With attachToParent false, the caller receives a
    // detached root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopularProductsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_divider;
      View headerDivider = rootView.findViewById(id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.section_layout;
      LinearLayout sectionLayout = rootView.findViewById(id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = R.id.product_list;
      // The assignment casts the found view. If product_list refers to a view of another type,
      // this throws ClassCastException instead of being reported as missing.
      PopularProductCardRecyclerView productList = rootView.findViewById(id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = rootView.findViewById(id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.horizontal_list;
      RecyclerView horizontalList = rootView.findViewById(id);
      if (horizontalList == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.see_all_button;
      MaterialButton seeAllButton = rootView.findViewById(id);
      if (seeAllButton == null) {
        break missingId;
      }

      id = R.id.filter_row;
      LinearLayout filterRow = rootView.findViewById(id);
      if (filterRow == null) {
        break missingId;
      }

      // The cast happens partway through the sequence. A root that is not a RelativeLayout throws
      // ClassCastException here, after eight successful lookups and before the remaining six run.
      RelativeLayout contentRoot = (RelativeLayout) rootView;

      id = R.id.footer_layout;
      LinearLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondary_list;
      RecyclerView secondaryList = rootView.findViewById(id);
      if (secondaryList == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order. contentRoot appears twice
      // because it fills both rootView and contentRoot.
      return new PopularProductsBinding(contentRoot, headerDivider, sectionLayout,
          productList, sectionTitle, horizontalList, separator, seeAllButton, filterRow,
          contentRoot, bottomBar, closeButton, scrollView, secondaryList, emptyText, footerText);
    }
    // This line is reached only through a break, and id is the last ID assigned. For example, if
    // close_button is absent, the message names close_button, and scroll_view and the later IDs
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
