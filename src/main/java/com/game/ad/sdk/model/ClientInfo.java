/*
 * Single-method callback through which the looked-up advertising id is handed back as a string.
 */
package com.game.ad.sdk.model;

/**
 * 广告id回调
 * */
public interface ClientInfo {
    void onResult(String advertisingId);
}
