package com.market.service.binding;

import com.market.config.ServiceConfig;
import com.valralio.ipc.iap.RequestBinder;

/**
 * Stand-in for the ONE store client library's bind callback (not served).
 */
public interface BindCallback {
    void onConnected(RequestBinder service, ServiceConfig config);

    void onDisconnected();

    void onTimeout();

    void onNotAllowed();

    void onPermissionRequired();
}
