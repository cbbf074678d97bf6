package com.torrora.android.sdk.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the SDK's screens: each looks up its views in initView and says in onBackPressed whether
 * it handled the back key itself.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Gets the fragment's root view, under which the screen's views are looked up.
     */
    protected abstract void initView(View rootView);

    public abstract boolean onBackPressed();
}
