// Stand-in for the LINE sign-in service, which cannot be had here: login reports through the
// callback that LINE sign-in is not available.
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;
import android.content.Intent;

public class LineLogin {
    private ThirdLoginCallback callback;

    public void init(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        callback.onError("LINE sign-in is not available");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
