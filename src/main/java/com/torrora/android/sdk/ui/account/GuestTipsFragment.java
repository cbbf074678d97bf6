/*
 * Shows guest-login tips with confirm and cancel buttons and a "don't show again" checkbox. The
 * checkbox state is saved to private SharedPreferences each time the screen stops. shouldShowTips
 * reads the same "information" file and "guestTipsShow" key and returns true when nothing has been
 * saved yet. hideCheckBox must be called before onActivityCreated, because bindViews reads its
 * flag only there. The confirm button either notifies the listener or finishes the hosting
 * activity, depending on finishOnConfirm.
 */
package com.torrora.android.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;

public class GuestTipsFragment extends BaseFragment {
    public interface GuestTipsListener {
        void onConfirm();
        void onCancel();
    }

    private View rootView = null;
    private TextView okButton = null;
    private TextView cancelButton = null;
    private String message = "";
    private boolean finishOnConfirm = false;
    private GuestTipsListener listener = null;
    private CheckBox dontShowAgainBox = null;
    /**
     * Set by hideCheckBox and read once in bindViews, so changing it after the views are bound has
     * no visible effect.
     */
    private boolean hideCheckBox = false;

    @Override
    protected void initView(View v) {
    }

    public static GuestTipsFragment newInstance() {
        return new GuestTipsFragment();
    }

    private void bindViews() {
        okButton = (TextView) rootView.findViewById(ResourceIds.Id.okButton);
        cancelButton = (TextView) rootView.findViewById(ResourceIds.Id.secondaryButton);
        dontShowAgainBox = (CheckBox) rootView.findViewById(ResourceIds.Id.dontShowAgainCheckBox);
        // GONE removes the checkbox from the layout, so it takes no space, rather than leaving a
        // blank gap.
        if (hideCheckBox) {
            dontShowAgainBox.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Swallows the back key so the tips cannot be dismissed that way
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With finishOnConfirm false the listener decides what happens next. With it true
                // the whole hosting activity closes and onConfirm is not called.
                if (!finishOnConfirm) {
                    listener.onConfirm();
                }
                else {
                    getActivity().finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always goes to the listener, whatever finishOnConfirm holds.
                listener.onCancel();
            }
        });
    }

    public void setListener(GuestTipsListener listener) {
        this.listener = listener;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is stored, unlike
     * apply.
     */
    public void saveTipsPreference(boolean shouldShow) {
        SharedPreferences prefs = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guestTipsShow", shouldShow);
        editor.commit();
    }

    /**
     * Takes the activity as an argument instead of calling getActivity, so it works on an instance
     * that is not attached yet.
     */
    public boolean shouldShowTips(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("information", Context.MODE_PRIVATE);
        return prefs.getBoolean("guestTipsShow", true);
    }

    public void hideCheckBox() {
        hideCheckBox = true;
    }

    /**
     * Returns false; the key listener consumes the back key instead.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.guestTipsFragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
    }

    @Override
    public void onStop() {
        // Runs on every stop, so the stored value follows the checkbox each time the screen leaves
        // view. Unchecked stores true (keep showing) and checked stores false.
        if (!dontShowAgainBox.isChecked()) {
            saveTipsPreference(true);
        }
        else {
            saveTipsPreference(false);
        }
        super.onStop();
    }
}
