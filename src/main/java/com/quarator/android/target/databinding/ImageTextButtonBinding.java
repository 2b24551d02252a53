/*
 * Wraps an already inflated RelativeLayout that holds an image, two text views and a button,
 * keeping direct final references to each. The static bind method looks each child up by ID under
 * the given root and passes them to the private constructor, so instances only come from bind.
 * InputFormBinding and ProductDetailBinding call bind on one of their own child views to expose
 * this group as a nested binding.
 */
package com.quarator.android.target.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quarator.android.target.R;

public final class ImageTextButtonBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorTitleView;

  @NonNull
  public final TextView errorMessageView;

  @NonNull
  public final RelativeLayout errorView;

  @NonNull
  public final Button retryButton;

  private ImageTextButtonBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull RelativeLayout container, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.errorImage = icon;
    this.errorTitleView = titleText;
    this.errorMessageView = subtitleText;
    // The root is stored twice, as rootView and as errorView, so both fields hold the same
    // RelativeLayout.
    this.errorView = container;
    this.retryButton = actionButton;
  }

  @NonNull
  public static ImageTextButtonBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the return. id still holds the ID
    // that was not found, so the exception below names the first missing view. For example, a
    // missing errorTitleView means errorMessageView and retryButton are never looked up.
    missingId: {
      id = R.id.errorImage;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.errorTitleView;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.errorMessageView;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout; otherwise this cast throws ClassCastException
      // before the button lookup runs.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.retryButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      return new ImageTextButtonBinding(container, icon, titleText, subtitleText,
          container, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
