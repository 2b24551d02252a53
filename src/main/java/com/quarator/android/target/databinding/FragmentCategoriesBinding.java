/*
 * View binding for fragment_categories. inflate inflates the layout and passes the root to bind.
 * bind looks up each required child by id and builds the binding. If a child is absent it fails
 * with that view's resource name. The root must be a LinearLayout, since bind casts it.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarator.android.target.R;

/**
 * Binds the fragment_categories layout: the search bar holder and the categories heading.
 */
public final class FragmentCategoriesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView categoriesHeading;

  private FragmentCategoriesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout searchLayout, @NonNull TextView categoriesHeading) {
    this.rootView = rootView;
    this.searchLayout = searchLayout;
    this.categoriesHeading = categoriesHeading;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand below; asking to attach with a null parent would throw
    // there, so attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoriesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to the shared error path with id still set to
    // the view that was missing; for example, a layout without categoriesHeading throws naming
    // that id.
    missingId: {
      id = R.id.searchLayout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.categoriesHeading;
      TextView categoriesHeading = rootView.findViewById(id);
      if (categoriesHeading == null) {
        break missingId;
      }

      return new FragmentCategoriesBinding((LinearLayout) rootView, searchLayout, categoriesHeading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
