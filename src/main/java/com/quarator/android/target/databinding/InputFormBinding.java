/*
 * Inflates or binds a form layout and keeps final references to its children: an input field, its
 * TextInputLayout wrapper, an error label, a LinearLayout row, a submit button, a progress bar and
 * a nested ImageTextButtonBinding. inflate builds the input_form hierarchy and returns the result
 * of bind. bind looks up every required child in a fixed order and throws a NullPointerException
 * naming the first one it cannot find. getRoot returns the RelativeLayout that bind was given.
 */
package com.quarator.android.target.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quarator.android.target.R;

public final class InputFormBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageTextButtonBinding errorViewFlybuysManual;

  @NonNull
  public final TextInputEditText flybuysNumberEditText;

  @NonNull
  public final TextInputLayout flybuysNumberTextInputLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout flybuysNumberTitleLayout;

  @NonNull
  public final Button manualAddFlybuysBtn;

  @NonNull
  public final ProgressBar progressBarManualAddFlybuys;

  private InputFormBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageTextButtonBinding headerBinding, @NonNull TextInputEditText inputField,
      @NonNull TextInputLayout inputLayout, @NonNull TextView errorText,
      @NonNull LinearLayout buttonRow, @NonNull Button submitButton,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.errorViewFlybuysManual = headerBinding;
    this.flybuysNumberEditText = inputField;
    this.flybuysNumberTextInputLayout = inputLayout;
    this.errorText = errorText;
    this.flybuysNumberTitleLayout = buttonRow;
    this.manualAddFlybuysBtn = submitButton;
    this.progressBarManualAddFlybuys = progressBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root rather than parent. A
    // non-null parent is still used to build the root's layout params. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.input_form, parent, false);
    if (attachToParent) {
      // This branch requires a non-null parent. With attachToParent false, parent may be null, and
      // the caller adds the root itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_binding;
      View headerBinding = rootView.findViewById(id);
      if (headerBinding == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. The header view must be a
      // RelativeLayout containing the four children ImageTextButtonBinding expects. If one of them
      // is absent, that class throws with the inner child's ID before this method checks
      // input_field.
      ImageTextButtonBinding binding_headerBinding = ImageTextButtonBinding.bind(headerBinding);

      id = R.id.input_field;
      TextInputEditText inputField = rootView.findViewById(id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = rootView.findViewById(id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = rootView.findViewById(id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a root of another type fails
      // here with ClassCastException. Views reach fields purely by constructor position. For
      // example, button_row ends up in flybuysNumberTitleLayout and submit_button in
      // manualAddFlybuysBtn.
      return new InputFormBinding((RelativeLayout) rootView, binding_headerBinding, inputField,
          inputLayout, errorText, buttonRow, submitButton, progressBar);
    }
    // getResourceName turns the int ID into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
