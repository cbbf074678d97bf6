// Stand-in for the Google sign-in service, which cannot be had here: a login answers through the
// callback with the account that a run signed in on it beforehand (signIn), once; with none, that
// Google sign-in is not available.
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;
import android.content.Intent;

public class GoogleLogin {
    private ThirdLoginCallback callback;

    public void init(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
    }

    /** Signs an account in for the next login, as a person choosing it on the sign-in screen. */
    public static void signIn(String identity, String name, String email, String accessToken) {
        SignedInAccount.signIn("google", identity, name, email, accessToken);
    }

    public void login(Activity activity) {
        SignedInAccount.login("google", "Google", callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
