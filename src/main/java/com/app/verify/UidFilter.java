package com.app.verify;

/**
 * Decides whether a calling uid may use the service.
 */
public interface UidFilter {
    /**
     * True lets the uid use the service; false refuses it.
     */
    boolean isAllowedUid(int uid);
}
