package com.torrora.android.sdk.utils.res;

import com.torrora.android.sdk.R;

/**
 * The message broadcast when a request fails without a message of the server's.
 */
public class ErrorMessages {
    /**
     * This is a string resource id, not the text itself, so it needs a Context to become a
     * message.
     */
    public static final int defaultErrorMessage = R.string.default_error_message;
}
