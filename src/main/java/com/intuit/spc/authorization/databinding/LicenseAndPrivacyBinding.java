/*
 * Gives typed access to the license_and_privacy layout: inflate builds the view without attaching
 * it, adds it to parent only when asked, and bind checks the root for null before wrapping it; the
 * one-argument inflate passes no parent.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * Binding for the included license_and_privacy layout. It exposes only the root, since no child
 * view is bound.
 */
public final class LicenseAndPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LicenseAndPrivacyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicenseAndPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LicenseAndPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means inflate returns the layout's root, which bind needs, not parent; a
    // null parent with attachToParent true would throw at addView.
    View root = inflater.inflate(R.layout.license_and_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LicenseAndPrivacyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any view class other than LinearLayout fails this cast.
    return new LicenseAndPrivacyBinding((LinearLayout) rootView);
  }
}
