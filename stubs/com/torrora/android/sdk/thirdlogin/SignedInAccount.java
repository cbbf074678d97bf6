// Part of the sign-in stand-ins, not a real service: the account that a run signed in on one
// stand-in, which that stand-in's next login answers with.
package com.torrora.android.sdk.thirdlogin;

import java.util.HashMap;
import java.util.Map;

final class SignedInAccount {
    // source -> identity, name, e-mail and access token of the account signed in for its next login
    private static final Map<String, String[]> accounts = new HashMap<>();

    private SignedInAccount() {
    }

    static synchronized void signIn(String source, String identity, String name, String email, String accessToken) {
        accounts.put(source, new String[]{identity, name, email, accessToken});
    }

    /** Answers a login with the account signed in for it, once; with none, the sign-in is not available. */
    static synchronized void login(String source, String provider, ThirdLoginCallback callback) {
        String[] account = accounts.remove(source);
        if (account == null) {
            callback.onError(provider + " sign-in is not available");
        } else {
            callback.onSuccess(source, account[0], account[1], account[2], account[3]);
        }
    }
}
