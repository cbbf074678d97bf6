/*
 * Shows a screen where the user types an account name, which is handed to a listener set through
 * setListener. onCreateView inflates the layout. Only in onActivityCreated are the views looked
 * up, the handlers attached and the UsernameForm built, so rootView must exist before those steps.
 * The back key, the close area and the submit button all report through the listener, which must
 * be set before any of them fire.
 */
package com.torrora.android.sdk.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.input.UsernameForm;

public class AccountInputFragment extends BaseFragment {
    public interface AccountInputListener {
        void onClose();
        void onSubmit(String account);
    }

    private View rootView = null;
    private FrameLayout closeArea = null;
    private UsernameForm presenter = null;
    private TextView submitButton = null;
    private AccountInputListener listener = null;

    @Override
    protected void initView(View v) {
    }

    public static AccountInputFragment newInstance() {
        return new AccountInputFragment();
    }

    private void bindViews() {
        closeArea = (FrameLayout) rootView.findViewById(ResourceIds.Id.closeArea);
        submitButton = (TextView) rootView.findViewById(ResourceIds.Id.confirmButton);
    }

    /**
     * Making the root focusable and requesting focus lets its key listener receive the back key
     * while this screen is showing.
     */
    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event acts, so one back press closes once rather than again on
                // key-up.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key and a tap on the close area both end in the same onClose call.
                    listener.onClose();
                    return true;
                }

                return false;
            }
        });
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty account is ignored without feedback. Any other value is passed on
                // exactly as the form returns it.
                String account = presenter.getAccount();
                if (!"".equals(account)) {
                    listener.onSubmit(account);
                }
            }
        });
    }

    public void setListener(AccountInputListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and does nothing itself, because back is handled by the key listener in
     * bindListeners.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.accountInputFragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
        // The form is built after the click handlers are set. The submit handler reads it only
        // when tapped, and by then this line has run.
        presenter = new UsernameForm(getActivity(), rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
