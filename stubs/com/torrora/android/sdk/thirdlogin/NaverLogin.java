// Stand-in for the Naver sign-in service, which cannot be had here: login reports through the
// callback that Naver sign-in is not available.
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;

public class NaverLogin {
    private ThirdLoginCallback callback;

    public void init(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        callback.onError("Naver sign-in is not available");
    }
}
