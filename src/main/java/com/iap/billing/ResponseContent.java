package com.iap.billing;

/**
 * A reply of the store's service: its length in bytes and its text.
 */
public interface ResponseContent {
    /**
     * Counts bytes, so it can differ from getString().length() for non-ASCII text.
     */
    long length();

    String getString();
}
