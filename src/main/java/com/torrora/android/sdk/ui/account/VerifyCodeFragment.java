/*
 * Lets the user request a code for the e-mail given by setEmail, then submit that code with a
 * password through the VerifyCodeListener. Sending starts a 60-second countdown that disables the
 * send button. The timer is cancelled on back, on close and when the view is destroyed.
 * onActivityCreated binds the views and handlers and builds the LoginForm, after onCreateView has
 * inflated rootView. setEmail should run before any send or confirm, or the empty default is what
 * gets passed.
 */
package com.torrora.android.sdk.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.input.LoginForm;

public class VerifyCodeFragment extends BaseFragment {

    public interface VerifyCodeListener {
        void onRequestCode(String email);
        void onSubmitCode(String email, String code, String password);
        void onClose();
    }

    private View rootView = null;
    private FrameLayout closeArea = null;
    private LoginForm presenter = null;
    private TextView confirmButton = null;
    private TextView sendCodeButton = null;
    /**
     * Starts empty. Whatever setEmail stores is passed unchanged to both onRequestCode and
     * onSubmitCode.
     */
    private String email = "";
    private VerifyCodeListener listener = null;
    private CountDownTimer countDownTimer = null;

    @Override
    protected void initView(View v) {

    }

    private void bindViews() {
        closeArea = (FrameLayout) rootView.findViewById(ResourceIds.Id.closeArea);
        confirmButton = (TextView) rootView.findViewById(ResourceIds.Id.confirmButton);
        sendCodeButton = (TextView) rootView.findViewById(ResourceIds.Id.sendCodeButton);
    }

    public void setListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // Disables the send button and shows the remaining seconds until it can be used again
    private void startCountdown(long sec) {
        // While the button is not clickable, further taps are ignored, so only one countdown is
        // started from it at a time and the field never loses a running timer.
        sendCodeButton.setClickable(false);
        sendCodeButton.setBackgroundResource(ResourceIds.DrawableRes.buttonDisabledBackground);
        // The timer is cancelled on close and when the screen's view is destroyed, so it must be
        // kept in the field for those handlers to reach it.
        countDownTimer = new CountDownTimer(sec*1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,999 ms left shows "59s" and the label counts
                // down once per second.
                sendCodeButton.setText(millisUntilFinished/1000L + "s");
            }

            @Override
            public void onFinish() {
                // Restores the label, clickability and background that startCountdown changed, so
                // the user can request another code.
                sendCodeButton.setText(getString(ResourceIds.StringRes.sendCodeText));
                sendCodeButton.setClickable(true);
                sendCodeButton.setBackgroundResource(ResourceIds.DrawableRes.buttonNormalBackground);
            }
        };
        countDownTimer.start();
    }

    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Back notifies the listener and then stops the timer. The timer is still null if
                // no code was ever requested, hence the check.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onClose();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    return true;
                }

                return false;
            }
        });
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close area follows the same steps as the back key.
                listener.onClose();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        // The presenter's account field holds the code here; both it and the password must be
        // non-empty before submitting with the stored e-mail.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = presenter.getAccount();
                String password = presenter.getPassword();
                boolean valid = true;
                if ("".equals(code)) {
                    valid = false;
                }
                if ("".equals(password)) {
                    valid = false;
                }
                if (valid) {
                    // For example, code "123456" with an empty password sends nothing and shows no
                    // message.
                    listener.onSubmitCode(email, code, password);
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out before the countdown starts. The countdown runs whatever
                // the request's outcome, since the listener returns nothing to check.
                listener.onRequestCode(email);
                startCountdown(60L);
            }
        });
    }

    /**
     * Returns false; back is handled by the key listener in bindListeners.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    // Destroying the view cancels the countdown, so it never finishes on a detached screen; a
    // screen that only stops keeps counting.
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.verifyCodeFragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
        // Built after the handlers; the confirm handler reads it only when tapped.
        presenter = new LoginForm(getActivity(), rootView);
    }
}
