// Stand-in for the Facebook sign-in service, which cannot be had here: login reports through the
// callback that Facebook sign-in is not available.
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;
import android.content.Intent;

public class FacebookLogin {
    private ThirdLoginCallback callback;

    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void init() {
    }

    public void login(Activity activity) {
        callback.onError("Facebook sign-in is not available");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
