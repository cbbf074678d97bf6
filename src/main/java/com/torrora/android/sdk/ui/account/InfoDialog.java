/*
 * Shows a short message dialog that closes itself. newInstance stores the text in the arguments
 * bundle, onCreate reads it back into info, and onCreateView puts it into the text view. Both show
 * overloads post a delayed message to a DismissHandler, which dismisses the dialog about one
 * second later. An optional dismiss listener is called after the framework's own dismissal
 * handling.
 */
package com.torrora.android.sdk.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;

import java.lang.ref.WeakReference;

public class InfoDialog extends DialogFragment {
  private TextView messageView;
  private String info;

  /**
   * Passing the text through arguments rather than a field lets it survive the fragment being
   * recreated.
   */
  public static InfoDialog newInstance(Integer type, String info) {
    InfoDialog dialog = new InfoDialog();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putString("info", info);
    dialog.setArguments(args);
    return dialog;
  }

  private DialogInterface.OnDismissListener dismissListener;
  public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds.Styles.dialog);
    Bundle args = getArguments();
    if (args != null) {
      info = args.getString("info");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResourceIds.Layout.infoDialog, container);
    messageView = (TextView) view.findViewById(ResourceIds.Id.infoText);
    messageView.setText(info);
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
      return;
    }
  }

  // Dismisses the dialog shortly after it has been shown.
  public static class DismissHandler extends Handler {
    /**
     * A weak reference keeps a pending delayed message from holding the dialog in memory after it
     * is gone.
     */
    WeakReference<InfoDialog> fragmentRef;
    public DismissHandler(InfoDialog fragment) {
      this.fragmentRef = new WeakReference<InfoDialog>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      InfoDialog fragment = fragmentRef.get();
      // A null referent means the dialog was already collected. Allowing state loss lets the timed
      // dismissal run even after the host has saved its state.
      if (fragment != null) fragment.dismissAllowingStateLoss();
    }
  }

  public final DismissHandler handler = new DismissHandler(this);
  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // The delay is 1000 ms. This overload posts before calling super, and the FragmentManager
    // overload posts after; both close the dialog about one second after show.
    handler.sendEmptyMessageDelayed(1, 1000);
    return super.show(transaction, tag);
  }
  @Override
  public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
    handler.sendEmptyMessageDelayed(1, 1000);
  }
}
