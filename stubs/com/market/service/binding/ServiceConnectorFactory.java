package com.market.service.binding;

import android.content.Context;

import com.market.service.ServiceConnector;
import com.valralio.ipc.common.RequestInfo;

/**
 * Stand-in for the ONE store client library's factory (not served).
 */
public class ServiceConnectorFactory {
    public static ServiceConnector create(boolean debug, Context context, String tag, RequestInfo requestInfo) {
        return new ServiceConnector(debug, context, tag, requestInfo);
    }
}
