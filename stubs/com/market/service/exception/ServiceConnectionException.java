package com.market.service.exception;

/**
 * Stand-in for the ONE store client library's exception (not served): the system refused to bind.
 */
public class ServiceConnectionException extends Exception {
    public ServiceConnectionException(Throwable cause) {
        super(cause);
    }
}
