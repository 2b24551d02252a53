/*
 * Binds a RelativeLayout root whose subtree holds a ScrollView, a title text, two LinearLayout
 * containers and a divider view, storing each in a final field. inflate creates the scroll_content
 * hierarchy and returns the result of bind. bind first casts the root, then resolves five children
 * by ID in order, throwing a NullPointerException that names the first missing one.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarator.android.target.R;

public final class ScrollContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same instance as rootView and as the value getRoot returns.
   */
  @NonNull
  public final RelativeLayout scrollRoot;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ScrollView scrollView;

  private ScrollContentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout scrollRoot, @NonNull TextView titleText,
      @NonNull LinearLayout listLayout, @NonNull View divider, @NonNull LinearLayout footerLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.scrollRoot = scrollRoot;
    this.titleText = titleText;
    this.listLayout = listLayout;
    this.divider = divider;
    this.footerLayout = footerLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scroll_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any missing child can be reported. id is still unassigned here,
      // which compiles because no break can occur before its first assignment.
      RelativeLayout scrollRoot = (RelativeLayout) rootView;

      id = R.id.scroll_title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list_layout;
      LinearLayout listLayout = rootView.findViewById(id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // footer_layout and scroll_view are also looked up by PopularProductsBinding. Each
      // findViewById call searches only the subtree of the view it is called on, so the two
      // bindings resolve their own views.
      id = R.id.footer_layout;
      LinearLayout footerLayout = rootView.findViewById(id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // scrollRoot is passed twice to fill both rootView and scrollRoot.
      return new ScrollContentBinding(scrollRoot, scrollRoot, titleText, listLayout,
          divider, footerLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
