/*
 * Drives a single username field found either in the activity or inside a given parent view. It
 * shows a clear button only while there is text, and switches the field's background with focus.
 * When the window's visible height grows by more than a threshold, it moves focus to a target
 * view. getAccount combines InputValidator's username rule with an extra uppercase check, and
 * returns an empty string after showing a toast on any failure.
 */
package com.torrora.android.sdk.input;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.ui.account.InputValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameForm {

    private Activity activity;
    /**
     * Null unless the two-argument constructor is used; read only by bindViewsInParent.
     */
    private View parentView = null;
    /**
     * Always taken from the activity's window, even when the other views come from parentView.
     */
    private View decorView = null;
    private LinearLayout accountLayout = null;
    private EditText accountInput = null;
    private ImageView clearButton = null;
    /**
     * Takes focus when the keyboard hides, so the input loses focus and its background resets.
     */
    private TextView focusTarget = null;

    public UsernameForm(Activity activity) {
        this.activity = activity;
        this.bindViews(activity);
        this.initListener();
    }

    /**
     * The given view must contain all four ids, because initListener calls methods on each bound
     * field.
     */
    public UsernameForm(Activity activity, View view) {
        this.activity = activity;
        this.parentView = view;
        this.bindViewsInParent();
        this.initListener();
    }

    private String getString(int id) {
        Resources resources = this.activity.getResources();
        return resources.getString(id);
    }

    private void bindViews(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        accountLayout = (LinearLayout) activity.findViewById(ResourceIds.Id.usernameLayout);
        accountInput = (EditText) activity.findViewById(ResourceIds.Id.usernameInput);
        clearButton = (ImageView) activity.findViewById(ResourceIds.Id.usernameClear);
        focusTarget = (TextView) activity.findViewById(ResourceIds.Id.focusTarget);
    }

    private void bindViewsInParent() {
        decorView = activity.getWindow().getDecorView();
        accountLayout = (LinearLayout) parentView.findViewById(ResourceIds.Id.usernameLayout);
        accountInput = (EditText) parentView.findViewById(ResourceIds.Id.usernameInput);
        clearButton = (ImageView) parentView.findViewById(ResourceIds.Id.usernameClear);
        focusTarget = (TextView) parentView.findViewById(ResourceIds.Id.focusTarget);
    }

    private void initListener() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            // Zero marks the first layout pass, which only records the height.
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
                lastHeight = currentHeight;
            }
        });
        // Sets the background of the input's direct parent view, not the input itself.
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
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear button (GONE); any other text shows it.
                String content = accountInput.getText().toString();
                if ("".equals(content)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button.
                accountInput.setText("");
            }
        });
    }

    /**
     * Focusable in both key and touch mode so that it can take focus from the input.
     */
    private void moveFocusToTarget() {
        focusTarget.setFocusable(true);
        focusTarget.setFocusableInTouchMode(true);
        focusTarget.requestFocus();
        focusTarget.requestFocusFromTouch();
    }

    private boolean validateAccount() {
        String account = accountInput.getText().toString();
        // With lookingAt, the pattern matches when a run of word characters from the start is
        // followed by an uppercase letter. For example, "abcD" and "Abc" match, while "abc" does
        // not.
        Pattern pattern = Pattern.compile("(\\w*)[A-Z]");
        boolean result = InputValidator.isValidUsername(account);
        if (result) {
            Matcher matcher = pattern.matcher(account);
            // No match keeps the normal background. A match shows the uppercase toast, sets the
            // error background and turns a passing result into a failure.
            if (! matcher.lookingAt()) {
                accountLayout.setBackgroundResource(ResourceIds.DrawableRes.inputNormal);
            } else {
                showToast(getString(ResourceIds.StringRes.usernameUppercase));
                accountLayout.setBackgroundResource(ResourceIds.DrawableRes.inputError);
                result = false;
            }
        } else {
            // Empty input gets its own message, separate from other invalid input.
            if (!TextUtils.isEmpty(account)) {
                showToast(getString(ResourceIds.StringRes.usernameInvalid));
            } else {
                showToast(getString(ResourceIds.StringRes.usernameEmpty));
            }
            accountLayout.setBackgroundResource(ResourceIds.DrawableRes.inputError);
        }
        return result;
    }

    /**
     * Returns an empty string on any validation failure, including the uppercase case, so callers
     * should treat an empty result as failure.
     */
    public String getAccount() {
        if (! validateAccount()) {
            return "";
        }
        return accountInput.getText().toString();
    }

    /**
     * Passes the message, together with the activity, to ToastHelper.show.
     */
    public void showToast(final String message) {
        ToastHelper.show(activity, message);
    }
}
