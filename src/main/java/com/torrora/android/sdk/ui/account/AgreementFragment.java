/*
 * Shows an agreement-acceptance form over a tappable background. The view is inflated in
 * onCreateView, then wired in onActivityCreated, where a LoginFormController is attached to supply
 * the e-mail and password fields. The back key and background taps call the listener's onClose.
 * Submit needs the checkbox ticked and both fields non-empty before it calls onSubmit. The link
 * opens Simple_agreement with the agreement text, fetching that text on a background thread when
 * the shared QuickGameSDKImpl.agreementContent cache is still null. Every handler dereferences
 * callback, so setCallback must run before the user can interact.
 */
package com.torrora.android.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.Simple_agreement;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.input.LoginFormController;

import org.json.JSONObject;

public class AgreementFragment extends BaseFragment {

  /**
   * Implemented by the host; onClose covers both dismissal paths, and onSubmit receives the e-mail
   * first and the password second.
   */
  public static interface AgreementListener {
    public void onClose();
    public void onSubmit(String account, String password);
  }

  private View rootView = null;
  private FrameLayout backgroundView = null;
  private LoginFormController presenter = null;

  private CheckBox agreeCheckBox = null;
  private TextView submitButton = null;
  private TextView agreementLink = null;

  private AgreementListener callback = null;

  public static AgreementFragment newInstance() {
    return new AgreementFragment();
  }

  public static void setSdkService(QuickGameSdkService service) {
    AgreementFragment.sdkService = service;
  }

  /**
   * Static, so one service is shared by every instance; fetchAgreement reads whatever value it
   * holds when the request is built.
   */
  public static QuickGameSdkService sdkService;

  private void bindViews() {
    backgroundView = (FrameLayout) rootView.findViewById(ResourceIds.Id.background);
    agreeCheckBox = (CheckBox) rootView.findViewById(ResourceIds.Id.agreeCheckBox);
    submitButton = (TextView) rootView.findViewById(ResourceIds.Id.agreementSubmit);
    agreementLink = (TextView) rootView.findViewById(ResourceIds.Id.agreementLink);
  }

  private void setListeners() {
    // The root view must be focusable and focused to receive the back-key events handled below.
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.requestFocus();

    this.rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event is consumed, so one back press calls onClose once; the key-up
        // falls through as unhandled.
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
        if (!agreeCheckBox.isChecked()) {
          presenter.showToast("*Not agree");
          return;
        }
        String password = presenter.getPassword();
        String account = presenter.getEmail();
        // Only an exact empty string stops submission; whitespace-only input passes through to
        // onSubmit.
        if ("".equals(password) || "".equals(account) ) return;
        callback.onSubmit(account, password);
      }
    });

    this.agreementLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("RegisterFragment", "USER AGREE");
        // Once the text has been cached by an earlier fetch, later taps open the viewer without a
        // network call.
        if (QuickGameSDKImpl.agreementContent != null) {
          Intent intent = new Intent(getActivity(), Simple_agreement.class);
          intent.putExtra("type", "AGREEMENT");
          intent.putExtra("agree", QuickGameSDKImpl.agreementContent);
          getActivity().startActivity(intent);
          return;
        }
        fetchAgreement();
      }
    });
  }

  @Override protected void initView(View v) { }

  public void setCallback(AgreementListener listener) {
    this.callback = listener;
  }

  /**
   * Runs the request on a new thread. A false "result" only logs. On success it caches the text
   * and then starts the viewer. Any exception, such as a missing "data" or "agreement" field, is
   * caught and dropped, so a failure shows nothing to the user.
   */
  public void fetchAgreement() {
    new Thread() {
      @Override
      public void run() {
        try {
          JSONObject reply = GameApi.getAgreement(
                  QGHttpHelper.buildRequest(sdkService, null)
          );
          Log.d("RegisterFragment", "agreement=" + reply.toString());
          if (!reply.getBoolean("result")) {
            Log.d("RegisterFragment", "user agreement link error.");
            return;
          }
          JSONObject data = reply.getJSONObject("data");
          // Storing the text here lets the link handler skip the fetch on later taps, including
          // from other instances.
          QuickGameSDKImpl.agreementContent = data.getString("agreement");

          Intent intent = new Intent(getActivity(), Simple_agreement.class);
          intent.putExtra("type", "AGREEMENT");
          intent.putExtra("agree", QuickGameSDKImpl.agreementContent);
          getActivity().startActivity(intent);

        } catch (Exception e) {
        }
      }
    }.start();
  }

  @Override
  public boolean onBackPressed() {
    // Returns false; back presses are handled by the root view's key listener instead.
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews();
    setListeners();
    // Created after the listeners are set, which works because the submit handler reads presenter
    // only when clicked.
    presenter = new LoginFormController(getActivity(), rootView);
    presenter.resetPasswordVisibility();
  }

  @Override
  public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
    rootView = inflater.inflate(ResourceIds.Layout.agreementFragment, container, false);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // onActivityCreated runs before onStart in the fragment lifecycle, so presenter is already set
    // here; the fields are emptied each time the fragment becomes visible.
    presenter.clearInputs();
  }

}
