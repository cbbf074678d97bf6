/*
 * Drives an Android login form whose email and password fields are looked up inside a supplied
 * root view. The constructor first binds the views and then attaches the listeners, which use
 * those bound fields. The listeners keep the UI in step with the fields: each focused field's
 * container gets a highlight, clear buttons and the visibility toggle appear only while their
 * field has text, and focus moves to a sink view when the window's visible height grows. getEmail
 * and getPassword validate on every call, showing a toast and an error background on failure.
 */
package com.torrora.android.sdk.input;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds.DrawableRes;
import com.torrora.android.sdk.res.ResourceIds.Id;
import com.torrora.android.sdk.res.ResourceIds.StringRes;
import com.torrora.android.sdk.ui.account.InputValidator;

import java.util.regex.Pattern;

public class LoginFormController {

    private Activity activity;

    private View rootView = null;
    private View decorView = null;

    private LinearLayout emailContainer = null;
    private EditText emailInput = null;
    private ImageView emailClearButton = null;

    private LinearLayout passwordContainer = null;
    private EditText passwordInput = null;
    private ImageView passwordToggle = null;
    private ImageView passwordClearButton = null;

    // When set, typing in the password field leaves the visibility toggle as it is.
    private boolean toggleSuppressed = false;

    /**
     * Takes focus away from both inputs so neither stays focused after the visible frame grows;
     * requestDummyFocus makes it focusable first.
     */
    private TextView focusSink = null;

    /**
     * The root view must hold every id used in bindViews, since bindListeners dereferences those
     * fields directly.
     */
    public LoginFormController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        bindViews();
        bindListeners();
    }

    private String getResourceString(int resId) {
        return activity.getResources().getString(resId);
    }

    private void bindViews() {
        // Measured at window level because the keyboard changes the window's visible display
        // frame, not the root view's own size.
        decorView = activity.getWindow().getDecorView();

        // findViewById returns null for an id that is absent, which would make listener setup
        // throw a NullPointerException.
        emailContainer = (LinearLayout) rootView.findViewById(Id.accountLayout);
        emailInput = (EditText) rootView.findViewById(Id.accountInput);
        emailClearButton = (ImageView) rootView.findViewById(Id.accountClear);

        passwordContainer = (LinearLayout) rootView.findViewById(Id.passwordLayout);
        passwordInput = (EditText) rootView.findViewById(Id.passwordInput);
        passwordToggle = (ImageView) rootView.findViewById(Id.passwordToggle);
        passwordClearButton = (ImageView) rootView.findViewById(Id.password_clear);
        focusSink = (TextView) rootView.findViewById(Id.focusTarget);
    }

    private void bindListeners() {
        // When the visible window frame grows by more than 150px (the keyboard was hidden),
        // move the focus away from the input fields to a dummy view.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Reused on every layout pass and filled in place by getWindowVisibleDisplayFrame.
            private final Rect visibleFrame = new Rect();
            // Zero means no pass has been measured yet, so the first layout can never trigger a
            // focus move.
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.height();
                // Fires only when the height rose by more than 150 since the previous pass: 1000
                // to 1800 moves focus (1150 < 1800), while 1000 to 1100 does not, and a shrink
                // never does.
                if (lastHeight != 0 && lastHeight <= currentHeight + 150 && lastHeight + 150 < currentHeight) {
                    requestDummyFocus();
                }
                // Updated on every pass, so each comparison is against the previous layout, not a
                // fixed baseline.
                lastHeight = currentHeight;
            }
        });

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The parent, cast to View, is the field's container, so the highlight lands on
                // the surrounding box rather than the EditText.
                if (!hasFocus) {
                    ((View) view.getParent()).setBackgroundResource(DrawableRes.inputNormal);
                } else {
                    ((View) view.getParent()).setBackgroundResource(DrawableRes.inputFocused);
                }
            }
        };
        emailInput.setOnFocusChangeListener(focusChangeListener);
        passwordInput.setOnFocusChangeListener(focusChangeListener);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field again instead of using the Editable argument; the clear button
                // is shown exactly when the email field is non-empty.
                if ("".equals(emailInput.getText().toString())) {
                    emailClearButton.setVisibility(View.GONE);
                } else {
                    emailClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        emailClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires afterTextChanged, which hides this button again.
                emailInput.setText("");
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(passwordInput.getText().toString())) {
                    // The toggle follows the field's emptiness only while toggleSuppressed is
                    // false; the clear button always does.
                    if (!toggleSuppressed) {
                        passwordToggle.setVisibility(View.GONE);
                    }
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    if (!toggleSuppressed) {
                        passwordToggle.setVisibility(View.VISIBLE);
                    }
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identity check against the shared singleton: any other transformation, including
                // a password mask, counts as hidden, so a click there switches to plain text and
                // the shown icon.
                if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggle.setBackgroundResource(DrawableRes.passwordHidden);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setBackgroundResource(DrawableRes.passwordShown);
                }
            }
        });
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });
    }

    private void requestDummyFocus() {
        // Both focusable flags are set so the sink can take focus in touch mode as well as by key
        // navigation.
        focusSink.setFocusable(true);
        focusSink.setFocusableInTouchMode(true);
        focusSink.requestFocus();
        focusSink.requestFocusFromTouch();
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString();
        boolean isValid = true;

        Pattern upperCasePattern = Pattern.compile("(\\w*)[A-Z]");
        // Format is checked first; only a well-formed address reaches the uppercase check, and a
        // malformed one gets a toast that differs for empty and non-empty text.
        if (InputValidator.isValidEmail(email)) {
            if (!upperCasePattern.matcher(email).find()) {
                Log.d("Email", "正确的邮箱");
                emailContainer.setBackgroundResource(DrawableRes.inputNormal);
            } else {
                Log.d("Email", "邮箱包含大写字母！！！");
                showToast(getResourceString(StringRes.email_uppercase_error));
                emailContainer.setBackgroundResource(DrawableRes.inputError);
                isValid = false;
            }
        } else {
            if (!TextUtils.isEmpty(email)) {
                showToast(getResourceString(StringRes.email_invalid));
            } else {
                showToast(getResourceString(StringRes.email_empty));
            }
            emailContainer.setBackgroundResource(DrawableRes.inputError);
            isValid = false;
        }

        return isValid;
    }

    private boolean validatePassword() {
        String password = passwordInput.getText().toString();
        // The result comes wholly from InputValidator; this method only adds the toast and the
        // container background.
        boolean isValid = InputValidator.isValidPassword(password);

        if (isValid) {
            passwordContainer.setBackgroundResource(DrawableRes.inputNormal);
        } else {
            if (!TextUtils.isEmpty(password)) {
                showToast(getResourceString(StringRes.passwordInvalid));
            } else {
                showToast(getResourceString(StringRes.passwordEmpty));
            }
            passwordContainer.setBackgroundResource(DrawableRes.inputError);
        }

        return isValid;
    }

    /**
     * Sets plain-text display with the shown icon, matching the toggle's own shown state, so the
     * next toggle click masks the password.
     */
    public void resetPasswordVisibility() {
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordToggle.setBackgroundResource(DrawableRes.passwordShown);
    }

    public void showToast(String text) {
        ToastHelper.show(activity, text);
    }

    public void clearInputs() {
        // Each setText fires the text watchers, which hide the clear buttons and, unless
        // suppressed, the toggle.
        passwordInput.setText("");
        emailInput.setText("");
    }

    public String getPassword() {
        // Returns an empty string when validation fails, so callers cannot tell an invalid entry
        // from an empty field; each call may also show a toast.
        return validatePassword() ? passwordInput.getText().toString() : "";
    }

    public String getEmail() {
        // Validation runs on every call, so calling both getters can show two toasts and mark both
        // containers as errors.
        return validateEmail() ? emailInput.getText().toString() : "";
    }
}
