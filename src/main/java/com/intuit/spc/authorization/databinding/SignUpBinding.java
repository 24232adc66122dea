/*
 * Wraps the view tree of the sign_up layout and exposes each of its required children as a typed,
 * final field, so callers can reach them without their own lookups. Use either inflate overload to
 * build the tree from R.layout.sign_up and hand its root to bind, or call bind directly on a root
 * that has already been inflated. bind looks up every child by its resource id, in a fixed order,
 * and stops at the first one it cannot find. It then throws a NullPointerException that names that
 * id, so a binding is never built with a child left null. Two children are included sub-layouts,
 * and each is wrapped in its own binding object instead of being stored as a plain view.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.intuit.identity.custom.widget.TypeFacedButton;
import com.intuit.identity.custom.widget.TypeFacedEditText;
import com.intuit.identity.custom.widget.TypeFacedTextView;
import com.intuit.identity.ui.OneIntuitAnimationView;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordView;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;

/**
 * Instances exist only through bind, so each public field refers to a view already found under the
 * root. The fields are final and never reassigned, so a binding stays tied to the one view tree it
 * was built from.
 */
public final class SignUpBinding implements ViewBinding {
  /**
   * The root is the view passed to bind, cast to RelativeLayout there, so a root of any other type
   * fails with a ClassCastException before an instance exists.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TypeFacedTextView alreadyHaveAccountTV;

  @NonNull
  public final TypeFacedButton cancelButton;

  @NonNull
  public final LinearLayout cancelButtonLayout;

  @NonNull
  public final LinearLayout cardContainerLayout;

  @NonNull
  public final TypeFacedTextView cardSubtitleTV;

  @NonNull
  public final TypeFacedTextView cardTitleTV;

  @NonNull
  public final LinearLayout countryLayout;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final TypeFacedTextView countryTV;

  @NonNull
  public final CreatePasswordView createPasswordView;

  @NonNull
  public final LinearLayout dummyLayout;

  @NonNull
  public final TypeFacedEditText emailEditText;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TypeFacedTextView emailTV;

  @NonNull
  public final ImageView legacyAppLogo;

  @NonNull
  public final ImageView legacyIntuitLogo;

  @NonNull
  public final Switch marketingConsentSwitch;

  @NonNull
  public final OneIntuitAnimationView oneIntuitAnimationView;

  @NonNull
  public final PhoneInputView phoneInputView;

  @NonNull
  public final TypeFacedEditText postalEditText;

  @NonNull
  public final LinearLayout postalLayout;

  @NonNull
  public final TypeFacedTextView postalTV;

  @NonNull
  public final TypeFacedEditText securityAnswerEditText;

  @NonNull
  public final LinearLayout securityAnswerLayout;

  @NonNull
  public final TypeFacedTextView securityAnswerTV;

  @NonNull
  public final LinearLayout securityQuestionLayout;

  @NonNull
  public final TypeFacedTextView securityQuestionTV;

  @NonNull
  public final Spinner securityQuestionsSpinner;

  @NonNull
  public final LinearLayout signInLayout;

  @NonNull
  public final TypeFacedTextView signInTV;

  @NonNull
  public final TypeFacedButton signUpButton;

  @NonNull
  public final LinearLayout signUpButtonLayout;

  /**
   * Holds a nested binding for the included layout, not the layout view itself; its children are
   * reached through this object's own fields.
   */
  @NonNull
  public final GoogleSsoBinding signUpGoogleSSOLayout;

  /**
   * Like the field above, this is a nested binding over the included layout, produced by
   * LicenseAndPrivacyBinding.bind on the view found under this id.
   */
  @NonNull
  public final LicenseAndPrivacyBinding signUpLegalPrivacyLayout;

  @NonNull
  public final TypeFacedTextView spaceTV;

  @NonNull
  public final Button testAccountButton;

  @NonNull
  public final TypeFacedEditText userIdEditText;

  @NonNull
  public final LinearLayout userIdLayout;

  @NonNull
  public final TypeFacedTextView userIdTV;

  @NonNull
  public final LinearLayout wrapper;

  /**
   * Private so that bind is the only caller, and bind checks every argument for null before it
   * gets here. The argument order must match the call in bind one for one, because many arguments
   * share a type and a swap would still compile.
   */
  private SignUpBinding(@NonNull RelativeLayout rootView,
      @NonNull TypeFacedTextView alreadyHaveAccountTV, @NonNull TypeFacedButton cancelButton,
      @NonNull LinearLayout cancelButtonLayout, @NonNull LinearLayout cardContainerLayout,
      @NonNull TypeFacedTextView cardSubtitleTV, @NonNull TypeFacedTextView cardTitleTV,
      @NonNull LinearLayout countryLayout, @NonNull Spinner countrySpinner,
      @NonNull TypeFacedTextView countryTV, @NonNull CreatePasswordView createPasswordView,
      @NonNull LinearLayout dummyLayout, @NonNull TypeFacedEditText emailEditText,
      @NonNull LinearLayout emailLayout, @NonNull TypeFacedTextView emailTV,
      @NonNull ImageView legacyAppLogo, @NonNull ImageView legacyIntuitLogo,
      @NonNull Switch marketingConsentSwitch,
      @NonNull OneIntuitAnimationView oneIntuitAnimationView,
      @NonNull PhoneInputView phoneInputView, @NonNull TypeFacedEditText postalEditText,
      @NonNull LinearLayout postalLayout, @NonNull TypeFacedTextView postalTV,
      @NonNull TypeFacedEditText securityAnswerEditText,
      @NonNull LinearLayout securityAnswerLayout, @NonNull TypeFacedTextView securityAnswerTV,
      @NonNull LinearLayout securityQuestionLayout, @NonNull TypeFacedTextView securityQuestionTV,
      @NonNull Spinner securityQuestionsSpinner, @NonNull LinearLayout signInLayout,
      @NonNull TypeFacedTextView signInTV, @NonNull TypeFacedButton signUpButton,
      @NonNull LinearLayout signUpButtonLayout,
      @NonNull GoogleSsoBinding signUpGoogleSSOLayout,
      @NonNull LicenseAndPrivacyBinding signUpLegalPrivacyLayout,
      @NonNull TypeFacedTextView spaceTV, @NonNull Button testAccountButton,
      @NonNull TypeFacedEditText userIdEditText, @NonNull LinearLayout userIdLayout,
      @NonNull TypeFacedTextView userIdTV, @NonNull LinearLayout wrapper) {
    this.rootView = rootView;
    this.alreadyHaveAccountTV = alreadyHaveAccountTV;
    this.cancelButton = cancelButton;
    this.cancelButtonLayout = cancelButtonLayout;
    this.cardContainerLayout = cardContainerLayout;
    this.cardSubtitleTV = cardSubtitleTV;
    this.cardTitleTV = cardTitleTV;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.countryTV = countryTV;
    this.createPasswordView = createPasswordView;
    this.dummyLayout = dummyLayout;
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.emailTV = emailTV;
    this.legacyAppLogo = legacyAppLogo;
    this.legacyIntuitLogo = legacyIntuitLogo;
    this.marketingConsentSwitch = marketingConsentSwitch;
    this.oneIntuitAnimationView = oneIntuitAnimationView;
    this.phoneInputView = phoneInputView;
    this.postalEditText = postalEditText;
    this.postalLayout = postalLayout;
    this.postalTV = postalTV;
    this.securityAnswerEditText = securityAnswerEditText;
    this.securityAnswerLayout = securityAnswerLayout;
    this.securityAnswerTV = securityAnswerTV;
    this.securityQuestionLayout = securityQuestionLayout;
    this.securityQuestionTV = securityQuestionTV;
    this.securityQuestionsSpinner = securityQuestionsSpinner;
    this.signInLayout = signInLayout;
    this.signInTV = signInTV;
    this.signUpButton = signUpButton;
    this.signUpButtonLayout = signUpButtonLayout;
    this.signUpGoogleSSOLayout = signUpGoogleSSOLayout;
    this.signUpLegalPrivacyLayout = signUpLegalPrivacyLayout;
    this.spaceTV = spaceTV;
    this.testAccountButton = testAccountButton;
    this.userIdEditText = userIdEditText;
    this.userIdLayout = userIdLayout;
    this.userIdTV = userIdTV;
    this.wrapper = wrapper;
  }

  /**
   * Returns the outer RelativeLayout, the single view to attach or show; every other field is a
   * descendant of it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters from the XML are not resolved against any
   * container, and the view is not attached anywhere.
   */
  @NonNull
  public static SignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true,
    // LayoutInflater.inflate returns the parent rather than the new root, and bind needs the
    // sign_up root itself.
    View root = inflater.inflate(R.layout.sign_up, parent, false);
    // The view is added by hand only after inflation. Passing true with a null parent throws a
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // A fresh tree missing any required id makes bind throw at this point, so callers never
    // receive a partial binding.
    return bind(root);
  }

  /**
   * rootView must be the root of a sign_up tree, or of a layout with the same ids and a
   * RelativeLayout root. Lookups search the descendants of rootView, and the first failure wins.
   * For example, if alreadyHaveAccount_TV is found but cancel_Button is not, id still holds
   * R.id.cancel_Button when the block is left. The exception message then ends with that id's full
   * resource name.
   */
  @NonNull
  public static SignUpBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the return, falling through
    // to the error code below. Because id is set just before each lookup, it always names the view
    // that was missing.
    missingId: {
      id = R.id.alreadyHaveAccount_TV;
      TypeFacedTextView alreadyHaveAccountTV = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveAccountTV == null) {
        break missingId;
      }

      id = R.id.cancel_Button;
      TypeFacedButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_ButtonLayout;
      LinearLayout cancelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelButtonLayout == null) {
        break missingId;
      }

      id = R.id.cardContainer_Layout;
      LinearLayout cardContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardContainerLayout == null) {
        break missingId;
      }

      id = R.id.cardSubtitle_TV;
      TypeFacedTextView cardSubtitleTV = ViewBindings.findChildViewById(rootView, id);
      if (cardSubtitleTV == null) {
        break missingId;
      }

      id = R.id.cardTitle_TV;
      TypeFacedTextView cardTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleTV == null) {
        break missingId;
      }

      id = R.id.country_layout;
      LinearLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.country_spinner;
      Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.country_TV;
      TypeFacedTextView countryTV = ViewBindings.findChildViewById(rootView, id);
      if (countryTV == null) {
        break missingId;
      }

      id = R.id.create_password_View;
      CreatePasswordView createPasswordView = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordView == null) {
        break missingId;
      }

      id = R.id.dummy_layout;
      LinearLayout dummyLayout = ViewBindings.findChildViewById(rootView, id);
      if (dummyLayout == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      TypeFacedEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.email_TV;
      TypeFacedTextView emailTV = ViewBindings.findChildViewById(rootView, id);
      if (emailTV == null) {
        break missingId;
      }

      id = R.id.legacyAppLogo;
      ImageView legacyAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (legacyAppLogo == null) {
        break missingId;
      }

      id = R.id.legacyIntuitLogo;
      ImageView legacyIntuitLogo = ViewBindings.findChildViewById(rootView, id);
      if (legacyIntuitLogo == null) {
        break missingId;
      }

      id = R.id.marketing_consent_Switch;
      Switch marketingConsentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (marketingConsentSwitch == null) {
        break missingId;
      }

      id = R.id.oneIntuitAnimationView;
      OneIntuitAnimationView oneIntuitAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (oneIntuitAnimationView == null) {
        break missingId;
      }

      id = R.id.phone_input_view;
      PhoneInputView phoneInputView = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputView == null) {
        break missingId;
      }

      id = R.id.postal_edit_text;
      TypeFacedEditText postalEditText = ViewBindings.findChildViewById(rootView, id);
      if (postalEditText == null) {
        break missingId;
      }

      id = R.id.postal_Layout;
      LinearLayout postalLayout = ViewBindings.findChildViewById(rootView, id);
      if (postalLayout == null) {
        break missingId;
      }

      id = R.id.postal_TV;
      TypeFacedTextView postalTV = ViewBindings.findChildViewById(rootView, id);
      if (postalTV == null) {
        break missingId;
      }

      id = R.id.security_answer_edit_text;
      TypeFacedEditText securityAnswerEditText = ViewBindings.findChildViewById(rootView, id);
      if (securityAnswerEditText == null) {
        break missingId;
      }

      id = R.id.securityAnswer_Layout;
      LinearLayout securityAnswerLayout = ViewBindings.findChildViewById(rootView, id);
      if (securityAnswerLayout == null) {
        break missingId;
      }

      id = R.id.securityAnswer_TV;
      TypeFacedTextView securityAnswerTV = ViewBindings.findChildViewById(rootView, id);
      if (securityAnswerTV == null) {
        break missingId;
      }

      id = R.id.security_question_layout;
      LinearLayout securityQuestionLayout = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionLayout == null) {
        break missingId;
      }

      id = R.id.securityQuestion_TV;
      TypeFacedTextView securityQuestionTV = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionTV == null) {
        break missingId;
      }

      id = R.id.securityQuestions_spinner;
      Spinner securityQuestionsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionsSpinner == null) {
        break missingId;
      }

      id = R.id.signIn_Layout;
      LinearLayout signInLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.signIn_TV;
      TypeFacedTextView signInTV = ViewBindings.findChildViewById(rootView, id);
      if (signInTV == null) {
        break missingId;
      }

      id = R.id.signUp_Button;
      TypeFacedButton signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.signUp_ButtonLayout;
      LinearLayout signUpButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpButtonLayout == null) {
        break missingId;
      }

      id = R.id.signUpGoogleSSOLayout;
      // This child is looked up as a plain View because it is the root of an included layout. Its
      // null check must come before the nested bind call.
      View signUpGoogleSSOLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpGoogleSSOLayout == null) {
        break missingId;
      }
      // The nested bind runs its own lookups and can throw its own exception for a view missing
      // inside the included layout, before the checks further down here run.
      GoogleSsoBinding binding_signUpGoogleSSOLayout = GoogleSsoBinding.bind(signUpGoogleSSOLayout);

      id = R.id.signUpLegalPrivacyLayout;
      View signUpLegalPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpLegalPrivacyLayout == null) {
        break missingId;
      }
      // Built in the same way as the nested binding above. A failure inside
      // LicenseAndPrivacyBinding.bind therefore ends this bind before any of the later ids are
      // checked.
      LicenseAndPrivacyBinding binding_signUpLegalPrivacyLayout = LicenseAndPrivacyBinding.bind(signUpLegalPrivacyLayout);

      id = R.id.space_TV;
      TypeFacedTextView spaceTV = ViewBindings.findChildViewById(rootView, id);
      if (spaceTV == null) {
        break missingId;
      }

      id = R.id.testAccountButton;
      Button testAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (testAccountButton == null) {
        break missingId;
      }

      id = R.id.user_id_edit_text;
      TypeFacedEditText userIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (userIdEditText == null) {
        break missingId;
      }

      id = R.id.userId_layout;
      LinearLayout userIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (userIdLayout == null) {
        break missingId;
      }

      id = R.id.userId_TV;
      TypeFacedTextView userIdTV = ViewBindings.findChildViewById(rootView, id);
      if (userIdTV == null) {
        break missingId;
      }

      id = R.id.wrapper;
      LinearLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // This point is reached only when all lookups have succeeded. The cast is the one place a
      // root that is not a RelativeLayout fails.
      return new SignUpBinding((RelativeLayout) rootView, alreadyHaveAccountTV, cancelButton,
          cancelButtonLayout, cardContainerLayout, cardSubtitleTV, cardTitleTV, countryLayout,
          countrySpinner, countryTV, createPasswordView, dummyLayout, emailEditText, emailLayout,
          emailTV, legacyAppLogo, legacyIntuitLogo, marketingConsentSwitch, oneIntuitAnimationView,
          phoneInputView, postalEditText, postalLayout, postalTV, securityAnswerEditText,
          securityAnswerLayout, securityAnswerTV, securityQuestionLayout, securityQuestionTV,
          securityQuestionsSpinner, signInLayout, signInTV, signUpButton, signUpButtonLayout,
          binding_signUpGoogleSSOLayout, binding_signUpLegalPrivacyLayout, spaceTV,
          testAccountButton, userIdEditText, userIdLayout, userIdTV, wrapper);
    }
    // Turns the numeric id into its full "package:id/name" resource name, so the message points to
    // the exact layout id rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so the @NonNull return type
    // holds on every path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
