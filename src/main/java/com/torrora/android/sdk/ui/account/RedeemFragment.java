/*
 * Presents a single-field form over a tappable background. The view is inflated in onCreateView,
 * then onActivityCreated binds the views, sets the listeners and attaches a UsernameForm that
 * supplies the entered account. The back key and background taps call the listener's onClose. The
 * submit button calls onSubmit only when the account is non-empty. Each handler dereferences
 * callback, so setCallback must be called before the user can interact.
 */
package com.torrora.android.sdk.ui.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.input.UsernameForm;

public class RedeemFragment extends BaseFragment {

  public static interface RedeemListener {
    public void onClose();
    public void onSubmit(String account);
  }

  private View rootView = null;
  private FrameLayout backgroundView = null;
  /**
   * Assigned in onActivityCreated after the listeners are set; the submit handler reads it only at
   * click time.
   */
  private UsernameForm presenter = null;
  private TextView submitButton = null;

  private RedeemListener callback = null;

  public static RedeemFragment newInstance() {
    return new RedeemFragment();
  }

  private void bindViews() {
    backgroundView = (FrameLayout) rootView.findViewById(ResourceIds.Id.background);
    submitButton = (TextView) rootView.findViewById(ResourceIds.Id.submitButton);
  }

  private void setListeners() {
    // Focus is required for the root view to receive back-key events.
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.requestFocus();

    this.rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is consumed, so one back press produces a single onClose.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onClose();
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
        return;
      }
    });

    this.submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String account = presenter.getAccount();
        // Only an exact empty string blocks submission; spaces alone still reach onSubmit.
        if ("".equals(account)) return;
        callback.onSubmit(account);
      }
    });
  }

  @Override protected void initView(View v) { }

  public void setCallback(RedeemListener listener) {
    this.callback = listener;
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
    presenter = new UsernameForm(getActivity(), rootView);
  }

  @Override
  public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
    rootView = inflater.inflate(ResourceIds.Layout.redeemFragment, container, false);
    return rootView;
  }

  @Override
  public void onStart() {
    // Unlike the agreement form, this one does not clear its input on start, so a returning user
    // sees the earlier entry.
    super.onStart();
  }

}
