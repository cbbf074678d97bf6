package com.torrora.android.sdk.thirdlogin;

/**
 * How a third-party sign-in reports back to the login screen.
 */
public interface ThirdLoginCallback {
    /**
     * Failure and cancel are separate callbacks, and only onError carries a result text.
     */
    void onSuccess(String source, String identity, String name, String email, String accessToken);

    void onError(String result);

    void onCancel();
}
