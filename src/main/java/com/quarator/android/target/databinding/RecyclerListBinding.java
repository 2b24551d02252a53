/*
 * Binds a ConstraintLayout that holds a title text, a subtitle text and a RecyclerView, exposing
 * them as final fields and the root through getRoot. inflate builds the recycler_list hierarchy
 * and passes the result to bind. bind resolves the three children in order and throws a
 * NullPointerException naming the first missing ID.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quarator.android.target.R;

public final class RecyclerListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final RecyclerView itemList;

  private RecyclerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
      @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.itemList = itemList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params for the root here. Attaching happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_title_text;
      // Assigning to AppCompatTextView casts the found view. A view under this ID that is not an
      // AppCompatTextView throws ClassCastException rather than being reported as missing.
      AppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list_subtitle_text;
      AppCompatTextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.item_list;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, after all three lookups. A root of another type
      // throws ClassCastException.
      return new RecyclerListBinding((ConstraintLayout) rootView, titleText, subtitleText,
          itemList);
    }
    // For example, if list_subtitle_text is absent, id still holds that ID, and item_list is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
