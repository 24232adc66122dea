/*
 * Binds the contact-info challenge screen: nine required children, one of them a nested legal-text
 * container wrapped in its own LicenseAndPrivacyBinding. The root itself is exposed twice, as the
 * private root and as challengeRootLayout. inflate produces a detached view, adds it to the parent
 * on request, then hands it to bind, which is also the entry point for a view inflated elsewhere.
 * bind fills the fields in a fixed order and either returns a binding with every field set or
 * throws.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.intuit.identity.custom.widget.TypeFacedButton;
import com.intuit.identity.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;
import com.intuit.spc.authorization.ui.common.view.validatededittext.ValidatedEditText;

public final class FragmentChallengeCollectContactInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout challengeRootLayout;

  @NonNull
  public final ValidatedEditText confirmEmailValidatedEditText;

  @NonNull
  public final TypeFacedButton continueButton;

  @NonNull
  public final ValidatedEditText emailValidatedEditText;

  @NonNull
  public final TypeFacedTextView learnMoreTextView;

  @NonNull
  public final LicenseAndPrivacyBinding legalText;

  @NonNull
  public final TypeFacedTextView messageTextView;

  @NonNull
  public final PhoneInputView phoneInputView;

  @NonNull
  public final TypeFacedTextView titleTextView;

  @NonNull
  public final ValidatedEditText usernameValidatedEditText;

  private FragmentChallengeCollectContactInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout challengeRootLayout,
      @NonNull ValidatedEditText confirmEmailValidatedEditText,
      @NonNull TypeFacedButton continueButton, @NonNull ValidatedEditText emailValidatedEditText,
      @NonNull TypeFacedTextView learnMoreTextView, @NonNull LicenseAndPrivacyBinding legalText,
      @NonNull TypeFacedTextView messageTextView, @NonNull PhoneInputView phoneInputView,
      @NonNull TypeFacedTextView titleTextView,
      @NonNull ValidatedEditText usernameValidatedEditText) {
    this.rootView = rootView;
    this.challengeRootLayout = challengeRootLayout;
    this.confirmEmailValidatedEditText = confirmEmailValidatedEditText;
    this.continueButton = continueButton;
    this.emailValidatedEditText = emailValidatedEditText;
    this.learnMoreTextView = learnMoreTextView;
    this.legalText = legalText;
    this.messageTextView = messageTextView;
    this.phoneInputView = phoneInputView;
    this.titleTextView = titleTextView;
    this.usernameValidatedEditText = usernameValidatedEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeCollectContactInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeCollectContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the parent only supplies layout
    // parameters. The view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_challenge_collect_contact_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeCollectContactInfoBinding bind(@NonNull View rootView) {
    // Each lookup writes its ID into id before searching, so a break leaves id naming the view not
    // found. Lookups run in alphabetical field order, which decides which view is reported when
    // several are absent.
    int id;
    missingId: {
      // challengeRootLayout is the root view itself, not a child lookup. This cast runs before any
      // search, so a root of another type fails with ClassCastException rather than with the
      // missing-view error.
      LinearLayout challengeRootLayout = (LinearLayout) rootView;

      id = R.id.confirmEmailValidatedEditText;
      ValidatedEditText confirmEmailValidatedEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmEmailValidatedEditText == null) {
        break missingId;
      }

      id = R.id.continueButton;
      TypeFacedButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.emailValidatedEditText;
      ValidatedEditText emailValidatedEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailValidatedEditText == null) {
        break missingId;
      }

      id = R.id.learnMoreTextView;
      TypeFacedTextView learnMoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreTextView == null) {
        break missingId;
      }

      id = R.id.legalText;
      View legalText = ViewBindings.findChildViewById(rootView, id);
      if (legalText == null) {
        break missingId;
      }
      // Only the legal-text container is found here; LicenseAndPrivacyBinding.bind resolves what
      // is inside it. Any exception it throws propagates out of this method and stops the
      // remaining lookups.
      LicenseAndPrivacyBinding binding_legalText = LicenseAndPrivacyBinding.bind(legalText);

      id = R.id.messageTextView;
      TypeFacedTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.phoneInputView;
      PhoneInputView phoneInputView = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TypeFacedTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.usernameValidatedEditText;
      ValidatedEditText usernameValidatedEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameValidatedEditText == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView returned by getRoot and once as
      // challengeRootLayout, so both fields refer to the same object.
      return new FragmentChallengeCollectContactInfoBinding((LinearLayout) rootView,
          challengeRootLayout, confirmEmailValidatedEditText, continueButton,
          emailValidatedEditText, learnMoreTextView, binding_legalText, messageTextView,
          phoneInputView, titleTextView, usernameValidatedEditText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its package:id/name
    // form, so a missing title yields a message ending in id/titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
