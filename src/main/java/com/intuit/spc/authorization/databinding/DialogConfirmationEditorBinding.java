/*
 * Wraps a confirmation-editor layout whose root is a LinearLayout, and exposes its phone input,
 * verify-method label and spinner as fields. Callers either use inflate, which funnels into bind,
 * or pass an already inflated root straight to bind. bind finds each child by ID and fails fast if
 * any is absent.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.intuit.identity.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;

public final class DialogConfirmationEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PhoneInputView phoneInputView;

  @NonNull
  public final TypeFacedTextView verifyMethodLabel;

  @NonNull
  public final Spinner verifyMethodSpinner;

  private DialogConfirmationEditorBinding(@NonNull LinearLayout rootView,
      @NonNull PhoneInputView phoneInputView, @NonNull TypeFacedTextView verifyMethodLabel,
      @NonNull Spinner verifyMethodSpinner) {
    this.rootView = rootView;
    this.phoneInputView = phoneInputView;
    this.verifyMethodLabel = verifyMethodLabel;
    this.verifyMethodSpinner = verifyMethodSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmationEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmationEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout parameters. With
    // attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_confirmation_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmationEditorBinding bind(@NonNull View rootView) {
    // id holds whichever ID is being searched, so after a break it names the first missing view.
    // If the phone input exists but the label does not, the message ends in the label's resource
    // name.
    int id;
    missingId: {
      id = R.id.phone_input_view;
      PhoneInputView phoneInputView = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputView == null) {
        break missingId;
      }

      id = R.id.verify_method_label;
      TypeFacedTextView verifyMethodLabel = ViewBindings.findChildViewById(rootView, id);
      if (verifyMethodLabel == null) {
        break missingId;
      }

      id = R.id.verify_method_spinner;
      Spinner verifyMethodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (verifyMethodSpinner == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed. A root of another type throws
      // ClassCastException here.
      return new DialogConfirmationEditorBinding((LinearLayout) rootView, phoneInputView,
          verifyMethodLabel, verifyMethodSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
