package com.iap.billing;

import android.os.RemoteException;

import com.valralio.ipc.iap.RequestBinder;
import com.valralio.ipc.iap.ResultIap;
import com.valralio.util.TicketConverter;

/**
 * A request sent through the store's bound service; the reply comes back on resultCallback.
 */
interface PaymentRequest {
    /**
     * A ServiceException means the request could not be sent at all.
     */
    void launch(String tag, RequestBinder binder, TicketConverter ticketConverter, ResultIap resultCallback) throws RemoteException, ServiceException;
}
