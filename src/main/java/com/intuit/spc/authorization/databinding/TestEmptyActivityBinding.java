/*
 * Wraps the view tree of the test_empty_activity layout, whose root is a LinearLayout with no
 * other bound children. The inflate overloads build the tree and pass it to bind, which casts the
 * root and stores it both as the root and as testRoot.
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

public final class TestEmptyActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout testRoot;

  private TestEmptyActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout testRoot) {
    this.rootView = rootView;
    this.testRoot = testRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestEmptyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestEmptyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.test_empty_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestEmptyActivityBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here with a
    // named exception before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // testRoot is the root itself, not a child, so both fields refer to the same LinearLayout; a
    // root of another type throws a ClassCastException here.
    LinearLayout testRoot = (LinearLayout) rootView;

    return new TestEmptyActivityBinding((LinearLayout) rootView, testRoot);
  }
}
