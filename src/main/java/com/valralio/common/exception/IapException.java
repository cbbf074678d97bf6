package com.valralio.common.exception;

/**
 * The in-app payment plugin cannot be used as set up.
 */
public class IapException extends RuntimeException {
    /**
     * Unchecked, so a wrong setup is thrown from wherever the plugin is created without every
     * caller declaring it.
     */
    public IapException(String message) {
        super(message);
    }
}
