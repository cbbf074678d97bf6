// Stand-in for the Twitter sign-in service, which cannot be had here: login reports through the
// callback that Twitter sign-in is not available.
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;

public class TwitterManager {
    private ThirdLoginCallback callback;

    public void init(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        callback.onError("Twitter sign-in is not available");
    }
}
