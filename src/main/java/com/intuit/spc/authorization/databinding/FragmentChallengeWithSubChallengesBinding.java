/*
 * Binds a layout whose only bound view is its FrameLayout root, which serves both as the binding's
 * root and as subChallengeFragmentLayout. No child lookups are made, so bind can fail only on a
 * null view or one that is not a FrameLayout.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

public final class FragmentChallengeWithSubChallengesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout subChallengeFragmentLayout;

  private FragmentChallengeWithSubChallengesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout subChallengeFragmentLayout) {
    this.rootView = rootView;
    this.subChallengeFragmentLayout = subChallengeFragmentLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeWithSubChallengesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeWithSubChallengesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only contributes layout parameters. Attaching is done by addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_challenge_with_sub_challenges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeWithSubChallengesBinding bind(@NonNull View rootView) {
    // Casting null succeeds silently in Java, so without this check bind would build a binding
    // whose two fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout subChallengeFragmentLayout = (FrameLayout) rootView;

    return new FragmentChallengeWithSubChallengesBinding((FrameLayout) rootView,
        subChallengeFragmentLayout);
  }
}
