/*
 * Wraps a numeric response code and a readable message. Code 0 counts as success and every other
 * code counts as failure.
 */
package com.torrora.android.sdk.purchase;

public class OperationResult {
    int code;
    String message;

    public OperationResult(int response, String message) {
        code = response;
        // A null or blank message falls back to the code's own description. Otherwise the caller's
        // text comes first, followed by the description in parentheses after "response: ".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        }
        else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) +
                    ")";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
