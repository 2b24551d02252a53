/*
 * Binds a RelativeLayout that holds an image, four text views, two buttons, a progress bar and a
 * nested ImageTextButtonBinding, keeping each as a final field. inflate creates the product_detail
 * hierarchy and returns the result of bind. bind looks up nine children in order, wraps the one
 * with ID product_header through ImageTextButtonBinding.bind, and throws a NullPointerException
 * naming the first ID it cannot resolve. The constructor's parameter names differ from the public
 * field names, and fields are filled purely by position.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarator.android.target.R;

public final class ProductDetailBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView barcodeView;

  @NonNull
  public final ImageTextButtonBinding errorViewFlybuysDetails;

  @NonNull
  public final TextView flybuysBarcodeSubtitle;

  @NonNull
  public final TextView flybuysBarcodeTitle;

  @NonNull
  public final Button flybuysNumber;

  @NonNull
  public final TextView flybuysNumberInstore;

  @NonNull
  public final TextView flybuysNumberTitle;

  @NonNull
  public final ProgressBar progressBarRemoveFlybuys;

  @NonNull
  public final Button removeBarcode;

  private ProductDetailBinding(@NonNull RelativeLayout rootView, @NonNull ImageView productImage,
      @NonNull ImageTextButtonBinding headerBinding, @NonNull TextView nameText,
      @NonNull TextView priceText, @NonNull Button addButton, @NonNull TextView ratingText,
      @NonNull TextView reviewCountText, @NonNull ProgressBar loadingIndicator,
      @NonNull Button buyButton) {
    // Each assignment follows parameter position. For example, name_text lands in
    // flybuysBarcodeSubtitle and price_text in flybuysBarcodeTitle, so reordering parameters or
    // arguments moves views into other fields.
    this.rootView = rootView;
    this.barcodeView = productImage;
    this.errorViewFlybuysDetails = headerBinding;
    this.flybuysBarcodeSubtitle = nameText;
    this.flybuysBarcodeTitle = priceText;
    this.flybuysNumber = addButton;
    this.flybuysNumberInstore = ratingText;
    this.flybuysNumberTitle = reviewCountText;
    this.progressBarRemoveFlybuys = loadingIndicator;
    this.removeBarcode = buyButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.product_detail, parent, false);
    // This branch requires a non-null parent. Otherwise the caller must add getRoot to a container
    // itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.product_image;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_header;
      View headerBinding = rootView.findViewById(id);
      if (headerBinding == null) {
        break missingId;
      }
      // The view found under product_header must be a RelativeLayout with the four children
      // ImageTextButtonBinding looks up. A missing inner child is reported by that class with its
      // own ID, before name_text is searched.
      ImageTextButtonBinding binding_headerBinding = ImageTextButtonBinding.bind(headerBinding);

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.add_button;
      Button addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.rating_text;
      TextView ratingText = rootView.findViewById(id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.error_text;
      // The view with ID error_text goes into reviewCountText and then into the flybuysNumberTitle
      // field. InputFormBinding looks up the same ID for its errorText, because R.id constants are
      // shared across layouts and each search stays inside its own root.
      TextView reviewCountText = rootView.findViewById(id);
      if (reviewCountText == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.buy_button;
      Button buyButton = rootView.findViewById(id);
      if (buyButton == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all nine lookups succeed. A root of another type
      // fails here with ClassCastException.
      return new ProductDetailBinding((RelativeLayout) rootView, productImage, binding_headerBinding,
          nameText, priceText, addButton, ratingText, reviewCountText, loadingIndicator, buyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
