/*
 * Wires up a two-field login form (account and password) found either in the activity's content or
 * inside a given parent view, reacts to the user's edits, and hands back validated values. Both
 * constructors bind every view field first and only then register listeners, because each listener
 * reads those fields. A global layout listener on the window's decor view watches the visible
 * height to spot the soft keyboard closing, then moves focus to a separate target view. Moving
 * focus fires the focus listener, which restores the normal input background. getAccount and
 * getPassword run validation, which shows a toast and marks the field on failure.
 */
package com.torrora.android.sdk.input;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.ui.account.InputValidator;

public class LoginForm {

    private Activity activity;
    /**
     * Stays null when the activity-only constructor is used; only bindViewsInParent reads it.
     */
    private View parentView = null;
    /**
     * Always taken from the activity's window, even when the other views are looked up inside
     * parentView, so keyboard detection covers the whole window.
     */
    private View decorView = null;
    private LinearLayout accountLayout = null;
    private EditText accountInput = null;
    private ImageView accountClearButton = null;
    private LinearLayout passwordLayout = null;
    private EditText passwordInput = null;
    private ImageView passwordSwitchButton = null;
    /**
     * A non-input view that takes focus when the keyboard hides, pulling focus off both inputs.
     */
    private TextView focusTarget = null;

    /**
     * Looks up every view across the whole activity content.
     */
    public LoginForm(Activity activity) {
        this.activity = activity;
        this.bindViews(activity);
        this.initListener();
        // Starts the password as readable plain text, so the toggle's first tap masks it.
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Looks up views only inside the given view. That view must contain all seven ids, because
     * initListener calls methods on each bound field.
     */
    public LoginForm(Activity activity, View view) {
        this.activity = activity;
        this.parentView = view;
        this.bindViewsInParent();
        this.initListener();
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Resolves a string resource id through the activity's resources.
     */
    private String getString(int id) {
        Resources resources = this.activity.getResources();
        return resources.getString(id);
    }

    private void bindViews(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        accountLayout = (LinearLayout) activity.findViewById(ResourceIds.Id.accountLayout);
        accountInput = (EditText) activity.findViewById(ResourceIds.Id.accountInput);
        accountClearButton = (ImageView) activity.findViewById(ResourceIds.Id.accountClear);
        passwordLayout = (LinearLayout) activity.findViewById(ResourceIds.Id.passwordLayout);
        passwordInput = (EditText) activity.findViewById(ResourceIds.Id.passwordInput);
        passwordSwitchButton = (ImageView) activity.findViewById(ResourceIds.Id.passwordToggle);
        focusTarget = (TextView) activity.findViewById(ResourceIds.Id.focusTarget);
    }

    private void bindViewsInParent() {
        decorView = activity.getWindow().getDecorView();
        accountLayout = (LinearLayout) parentView.findViewById(ResourceIds.Id.accountLayout);
        accountInput = (EditText) parentView.findViewById(ResourceIds.Id.accountInput);
        accountClearButton = (ImageView) parentView.findViewById(ResourceIds.Id.accountClear);
        passwordLayout = (LinearLayout) parentView.findViewById(ResourceIds.Id.passwordLayout);
        passwordInput = (EditText) parentView.findViewById(ResourceIds.Id.passwordInput);
        passwordSwitchButton = (ImageView) parentView.findViewById(ResourceIds.Id.passwordToggle);
        focusTarget = (TextView) parentView.findViewById(ResourceIds.Id.focusTarget);
    }

    private void initListener() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is filled in place on every layout pass.
            private final Rect r = new Rect();
            // Zero means no pass has been measured yet, so the first pass only records a height.
            private int lastHeight = 0;
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(r);
                int currentHeight = r.height();
                if (0 != lastHeight) {
                    // 用上一次的可见高度 与 当前可见高度比较， 判断键盘状态。
                    if (lastHeight - 150 > currentHeight) {
                        // 键盘已经弹起的动作
                    } else if (lastHeight + 150 < currentHeight) {
                        // 键盘已经隐藏的动作
                        moveFocusToTarget();
                    }
                }
                // Updated on every pass, so each comparison is against the layout just before it.
                lastHeight = currentHeight;
            }
        });
        // Shared by both inputs. It recolours the input's direct parent view rather than the input
        // itself: normal when focus leaves, highlighted when focus arrives.
        final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (! focus) {
                    ((View)v.getParent()).setBackgroundResource(ResourceIds.DrawableRes.inputNormal);
                } else {
                    ((View)v.getParent()).setBackgroundResource(ResourceIds.DrawableRes.inputFocused);
                }
            }
        };
        accountInput.setOnFocusChangeListener(focusChangeListener);
        passwordInput.setOnFocusChangeListener(focusChangeListener);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field directly instead of s. The clear button shows for any non-empty
                // text and is removed from layout (GONE) when the text is empty.
                String content = accountInput.getText().toString();
                if ("".equals(content)) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this button again.
                accountInput.setText("");
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility toggle follows the same rule: it is hidden while the password is
                // empty.
                String content = passwordInput.getText().toString();
                if ("".equals(content)) {
                    passwordSwitchButton.setVisibility(View.GONE);
                } else {
                    passwordSwitchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current method is compared by identity with the shared singleton. If plain
                // text is showing, the tap masks it and shows the hidden icon. Any other method,
                // including the masked one, switches back to plain text with the shown icon.
                if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordSwitchButton.setBackgroundResource(ResourceIds.DrawableRes.passwordHidden);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordSwitchButton.setBackgroundResource(ResourceIds.DrawableRes.passwordShown);
                }
            }
        });
    }

    /**
     * Making the target focusable in both key and touch mode lets it accept focus. Whichever input
     * held focus then loses it, and the focus listener resets that input's background.
     */
    private void moveFocusToTarget() {
        focusTarget.setFocusable(true);
        focusTarget.setFocusableInTouchMode(true);
        focusTarget.requestFocus();
        focusTarget.requestFocusFromTouch();
    }

    /**
     * Empty and non-empty failures get different toasts, and both set the error background on the
     * account layout. A pass sets it back to normal, clearing any earlier error mark.
     */
    private boolean validateAccount() {
        String account = accountInput.getText().toString();
        boolean result = InputValidator.isValidAccount(account);
        if (result) {
            accountLayout.setBackgroundResource(ResourceIds.DrawableRes.inputNormal);
        } else {
            if (!TextUtils.isEmpty(account)) {
                showToast(getString(ResourceIds.StringRes.accountInvalid));
            } else {
                showToast(getString(ResourceIds.StringRes.accountEmpty));
            }
            accountLayout.setBackgroundResource(ResourceIds.DrawableRes.inputError);
        }
        return result;
    }

    /**
     * Same flow as validateAccount, with the password rule and password messages.
     */
    private boolean validatePassword() {
        String password = passwordInput.getText().toString();
        boolean result = InputValidator.isValidPassword(password);
        if (result) {
            passwordLayout.setBackgroundResource(ResourceIds.DrawableRes.inputNormal);
        } else {
            if (!TextUtils.isEmpty(password)) {
                showToast(getString(ResourceIds.StringRes.passwordInvalid));
            } else {
                showToast(getString(ResourceIds.StringRes.passwordEmpty));
            }
            passwordLayout.setBackgroundResource(ResourceIds.DrawableRes.inputError);
        }
        return result;
    }

    /**
     * Returns an empty string when validation fails, after the toast and error background have
     * already been applied, so callers should treat an empty result as failure.
     */
    public String getAccount() {
        if (! validateAccount()) {
            return "";
        }
        return accountInput.getText().toString();
    }
    /**
     * Same contract as getAccount, applied to the password field.
     */
    public String getPassword() {
        if (! validatePassword()) {
            return "";
        }
        return passwordInput.getText().toString();
    }

    /**
     * Passes the message, together with the activity, to ToastHelper.show.
     */
    public void showToast(final String message) {
        ToastHelper.show(activity, message);
    }
}
