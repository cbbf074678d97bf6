/*
 * Shows a progress dialog that cannot be cancelled. Its message is the tag passed to
 * show(FragmentManager, String). Key events on the dialog are forwarded to the hosting activity,
 * which must implement WaitingListener.
 */
package com.torrora.android.sdk.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;

public class WaitingDialog extends DialogFragment {
  private TextView messageView;
  /**
   * Empty until show is called, which sets it for onCreateView to display.
   */
  private String message = "";

  public WaitingDialog() {
    Log.d("quickGame", "waitingDialog create");
  }

  public static WaitingDialog newInstance() {
    return new WaitingDialog();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds.Styles.dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResourceIds.Layout.waitingDialog, container);
    messageView = (TextView) view.findViewById(ResourceIds.Id.waitingText);
    messageView.setText(message);

    // Non-cancelable, so neither back nor an outside touch closes it; only explicit dismissal
    // does.
    setCancelable(false);
    // The cast fails with ClassCastException if the host activity does not implement
    // WaitingListener. Returning false leaves the key unhandled, and the host is told of every key
    // action.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        ((WaitingListener)getActivity()).onDialogKey();
        return false;
      }
    });

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Set before super.show so that onCreateView, which runs later, finds the text; the tag
    // therefore doubles as the displayed message.
    message = tag;
    super.show(manager, tag);
  }

  public static interface WaitingListener {
      void onDialogKey();
  }

}
