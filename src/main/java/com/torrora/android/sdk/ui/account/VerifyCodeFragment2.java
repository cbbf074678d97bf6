/*
 * The view is inflated in onCreateView, then onActivityCreated binds the views, sets the listeners
 * and attaches a LoginForm. Submit and resend both pass the email field set through setEmail. A
 * resend tap calls onResend and then starts a 60-second CountDownTimer. While the timer runs, the
 * resend button shows the remaining seconds and cannot be clicked. Closing through the back key or
 * the background cancels the timer, and onStop cancels it and restores the button. setCallback
 * must run before interaction, since every handler dereferences callback.
 */
package com.torrora.android.sdk.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.input.LoginForm;

/**
 * E-mail verification screen: takes a code and a pin, sends them with the stored e-mail, and limits
 * resending with a countdown.
 */
public class VerifyCodeFragment2 extends BaseFragment {

  /**
   * onSubmit receives the stored e-mail, then the code, then the pin; onResend receives only the
   * e-mail.
   */
  public static interface VerifyListener {
    public void onClose();
    public void onSubmit(String email, String code, String pin);
    public void onResend(String email);
  }

  private View rootView = null;
  private FrameLayout backgroundView = null;
  private LoginForm presenter = null;
  private TextView submitButton = null;
  private TextView resendButton = null;

  /**
   * Defaults to empty, so callbacks receive "" unless setEmail ran first.
   */
  private String email = "";

  private VerifyListener callback = null;

  public static VerifyCodeFragment2 newInstance() {
    return new VerifyCodeFragment2();
  }

  /**
   * Holds the most recent timer only; stays null until the first resend.
   */
  private CountDownTimer countdownTimer = null;
  /**
   * Converts seconds to milliseconds and ticks every 1000 ms. For 60 the timer runs 60000 ms, and
   * a tick at 42500 ms remaining shows "42s" because integer division truncates. The button is
   * disabled first, so a second timer cannot be started while one is counting.
   */
  private void startCountdown(long seconds) {
    this.resendButton.setClickable(false);
    this.resendButton.setBackgroundResource(ResourceIds.DrawableRes.buttonDisabled);
    this.countdownTimer = new CountDownTimer(seconds*1000, 1000) {
      @Override
      public void onFinish() {
        resendButton.setText(getString(ResourceIds.StringRes.resend));
        resendButton.setClickable(true);
        resendButton.setBackgroundResource(ResourceIds.DrawableRes.buttonEnabled);
      }
      @Override
      public void onTick(long remainingMs) {
        resendButton.setText(remainingMs/1000 + "s");
      }
    };
    countdownTimer.start();
  }

  private void bindViews() {
    backgroundView = (FrameLayout) rootView.findViewById(ResourceIds.Id.background);
    submitButton = (TextView) rootView.findViewById(ResourceIds.Id.submitButton);
    resendButton = (TextView) rootView.findViewById(ResourceIds.Id.resendButton);
  }

  private void setListeners() {
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.requestFocus();

    this.rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onClose();
            // Cancelling stops a pending onFinish or onTick from updating the button after the
            // screen is closed.
            if (countdownTimer != null) countdownTimer.cancel();
            return true;
          }
        }
        return false;
      }
    });

    this.backgroundView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onClose();
        if (countdownTimer != null) countdownTimer.cancel();
        return;
      }
    });

    this.submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The code is read from the form's account field and the pin from its password field.
        String code = presenter.getAccount();
        String pin = presenter.getPassword();
        // Both values must be non-empty; either one equal to "" silently stops submission.
        if ("".equals(code) || "".equals(pin)) return;
        callback.onSubmit(VerifyCodeFragment2.this.email, code, pin);
      }
    });

    this.resendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onResend(VerifyCodeFragment2.this.email);
        // onResend is called before the lockout starts, so the request goes out even though the
        // button is disabled right after.
        startCountdown(60);
      }
    });
  }

  @Override protected void initView(View v) { }

  public void setCallback(VerifyListener listener) {
    this.callback = listener;
  }

  /**
   * Must be called before the user submits or resends; otherwise both callbacks receive the empty
   * default.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews();
    setListeners();
    presenter = new LoginForm(getActivity(), rootView);
  }

  @Override
  public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
    rootView = inflater.inflate(ResourceIds.Layout.verifyCodeFragment, container, false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStop() {
    // Runs only once a countdown has been created. It restores the enabled state so that a user
    // returning to the screen can resend at once, rather than seeing a frozen count.
    if (this.countdownTimer != null) {
      this.countdownTimer.cancel();
      this.resendButton.setText(getString(ResourceIds.StringRes.resend));
      this.resendButton.setClickable(true);
      this.resendButton.setBackgroundResource(ResourceIds.DrawableRes.buttonEnabled);
    }
    super.onStop();
  }

}
