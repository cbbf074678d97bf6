/*
 * Shows a titleless dialog holding one message string that closes on a touch of its content.
 * newInstance stores the text in the arguments and onCreate reads it back. onCreateView inflates
 * rootView, then onActivityCreated fills in the text and installs the touch handler, so it depends
 * on that order. Other code can close the dialog by sending any message to dismissHandler.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;

import java.lang.ref.WeakReference;

public class MessageDialogFragment extends DialogFragment {
    /**
     * Built in the constructor, so it is bound to the Looper of the thread that creates the
     * fragment; the no-argument Handler constructor throws on a thread without one.
     */
    public final DismissHandler dismissHandler;

    private View rootView;
    private TextView messageView;
    private String content;

    private DialogInterface.OnDismissListener dismissListener;

    public MessageDialogFragment() {
        dismissHandler = new DismissHandler(this);
    }

    public static MessageDialogFragment newInstance(String content) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissOnTouch() {
        // Returning true consumes the event, so the first touch event that reaches the root view
        // closes the dialog.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageView = (TextView) rootView.findViewById(ResourceIds.Id.messageText);
        messageView.setText(content);

        setDismissOnTouch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds.Styles.dialogTheme);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments were set, and the TextView then shows empty text.
            content = bundle.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.messageDialog, container);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    public static class DismissHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a dismissed fragment in memory.
         */
        WeakReference<MessageDialogFragment> fragmentRef;

        public DismissHandler(MessageDialogFragment fragment) {
            fragmentRef = new WeakReference<MessageDialogFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageDialogFragment fragment = fragmentRef.get();
            // Uses the state-loss variant so that a message handled after the activity has saved
            // its state still closes the dialog instead of throwing.
            if (fragment != null)
                fragment.dismissAllowingStateLoss();
        }
    }
}
