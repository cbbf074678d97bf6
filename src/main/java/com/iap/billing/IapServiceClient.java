/*
 * Routes payment requests to a bound remote billing service and delivers each outcome to an
 * IapPlugin.IapCallback on the main thread. request() sends at once when a binder and config are
 * already stored; otherwise it parks the request in pendingRequest and connects, and
 * ServiceCallback.onConnected stores the binder and replays the parked request. If the service app
 * is missing or unavailable, an install dialog is shown instead, or with forceInstall the caller
 * gets -3000 straight away. While pendingRequest or remoteCallback is set, further calls get -1004
 * until a reply, error or failed connect clears them.
 */
package com.iap.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import com.iap.billing.core.ProductInfo;
import com.iap.billing.PaymentRequestFactory.PaymentLauncher;
import com.market.config.ServiceConfig;
import com.valralio.ipc.common.RequestInfo;
import com.valralio.ipc.iap.RequestBinder;
import com.valralio.ipc.iap.ResultIap;
import com.market.service.ServiceConnector;
import com.market.service.binding.BindCallback;
import com.market.service.binding.ServiceConnectorFactory;
import com.market.service.exception.ServiceConnectionException;

class IapServiceClient {

	/**
	 * Receives the remote reply and hands it to the caller's callback through the main-thread
	 * handler; the callback field is nulled after delivery, so a later reply that finds it null is
	 * only logged.
	 */
	private class RemoteCallback extends ResultIap.ResultIapStub {

		private IapPlugin.IapCallback callback;

		public RemoteCallback(IapPlugin.IapCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(final String data) throws RemoteException {
			if (callback == null) {
				Log.e("[IAP]", "RemoteService::onResponse - mCallback is null");
			} else {
				// The reply data is wrapped as utf-8 in a ByteResponse and passed to onResponse on
				// the main looper.
				handler.post(new Runnable() {

					@Override
					public void run() {
						final ByteResponse response = new ByteResponse(data);
						callback.onResponse(response);
						callback = null;
					}

				});
			}

			// Runs right after posting, not inside the task, so a new request() can be accepted
			// before the callback has actually run.
			clearPending();
		}

		@Override
		public void onResult(final String data, final int errCode, final String errMsg) throws RemoteException {
			if (callback == null) {
				Log.e("[IAP]", "RemoteService::onResponse - mCallback is null");
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(data, String.valueOf(errCode), errMsg);
						callback = null;
					}
				});

			}
			clearPending();
		}
	}

	/**
	 * Used for normal connects: unavailability or a permission demand starts the install check
	 * instead of failing.
	 */
	private class InstallServiceCallback extends ServiceCallback {

		@Override
		void onUnavailable() {
			startInstallCheck();
		}

	}

	/**
	 * Used with forceInstall and for the retry after the install check connects: unavailability
	 * ends the request with -1000.
	 */
	private class PermissionDeniedCallback extends ServiceCallback {

		@Override
		void onUnavailable() {
			reportError(-1000);
		}

	}

	/**
	 * Shared connection handling; disconnect, timeout and refusal each report their status, then
	 * drop the stored binder and config so the next request() reconnects.
	 */
	private abstract class ServiceCallback implements BindCallback {

		@Override
		public final void onDisconnected() {
			reportError(-1003);
			resetState();
		}

		@Override
		public final void onConnected(RequestBinder service, ServiceConfig config) {
			// Stored first so the replay finds getService and getBillingConfig non-null.
			// pendingRequest stays set during the send, keeping hasPendingRequest true until the
			// reply clears it.
			storeService(service, config);
			if (pendingRequest != null) {
				sendRequest(pendingRequest.getRequest(), pendingRequest.getCallback());
			}
		}

		@Override
		public final void onTimeout() {
			reportError(-1002);
			resetState();
		}

		@Override
		public final void onNotAllowed() {
			reportError(-1001);
			resetState();
		}

		@Override
		public void onPermissionRequired() {
			onUnavailable();
		}

		abstract void onUnavailable();

	}

	/**
	 * Positive button of the install dialog: opens a download page and reports -3000 when direct
	 * install isn't possible, else starts the install and reports -3002; the payment request is
	 * not sent from here.
	 */
	private class InstallRequestListener extends DialogClickListener {

		private InstallRequestListener(IapPlugin.IapCallback callback) {
			super(callback);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!StoreUtils.canInstallService(context)) {
				StoreUtils.openDownloadPage(context);
				postResult(-3000, getCallback());
			} else {
				StoreUtils.installService(context);
				postResult(-3002, getCallback());
			}
		}
	}

	/**
	 * Reports the declined install, then sends a tracking hit for the purchase.
	 */
	private class PurchaseInstallDeniedListener extends InstallDeniedListener {

		private final InstallInfo installInfo;

		private PurchaseInstallDeniedListener(IapPlugin.IapCallback callback, InstallInfo installInfo) {
			super(callback);
			this.installInfo = installInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			new PaymentTracker(installInfo.debug, context, installInfo.productId, installInfo.productType, installInfo.extraInfo).execute();
		}
	}

	/**
	 * Purchase fields captured before the dialog opens, so the tracker can run after the user
	 * declines; extraInfo holds the bp info.
	 */
	private static class InstallInfo {

		final boolean debug;
		final String productId;
		final String productType;
		final String extraInfo;

		private InstallInfo(boolean debug, String productId, String productType, String extraInfo) {
			this.debug = debug;
			this.productId = productId;
			this.productType = productType;
			this.extraInfo = extraInfo;
		}
	}

	private class InstallDeniedListener extends DialogClickListener {

		private InstallDeniedListener(IapPlugin.IapCallback callback) {
			super(callback);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			postResult(-3001, getCallback());
		}
	}

	private abstract class DialogClickListener implements DialogInterface.OnClickListener {

		private final IapPlugin.IapCallback callback;

		private DialogClickListener(IapPlugin.IapCallback callback) {
			this.callback = callback;
		}

		IapPlugin.IapCallback getCallback() {
			return callback;
		}
	}

	private ServiceConfig billingConfig;

	private final InstallServiceCallback installCallback;
	private final PermissionDeniedCallback noPermissionCallback;
	private final RequestInfo requestInfo;
	private final ServiceConnector billingClient;
	private final String tag;

	private final Context context;
	private OneStoreConnector installChecker;
	/**
	 * A request waiting for onConnected; volatile because binding callbacks and request() may run
	 * on different threads.
	 */
	private volatile PendingRequest pendingRequest;
	private volatile RemoteCallback remoteCallback;

	/**
	 * Bound to the main looper, so every IapCallback call made by this class runs on the main
	 * thread.
	 */
	private Handler handler;

	private RequestBinder service;

	public IapServiceClient(Context context, boolean debug) {
		this.context = context;

		this.requestInfo = new RequestInfo(context.getPackageName(), "IAP");

		tag = IapServiceClient.class.getSimpleName() + hashCode();

		billingClient = ServiceConnectorFactory.create(debug, context, tag, requestInfo);

		noPermissionCallback = new PermissionDeniedCallback();

		installCallback = new InstallServiceCallback();

		handler = new Handler(context.getMainLooper());
	}

	private static InstallInfo buildInstallInfo(boolean debug, ProductInfo purchaseInfo) {
		final String productId = purchaseInfo.getProductId();
		final String productType = purchaseInfo.getProductType();
		final String developerPayload = purchaseInfo.getBpInfo();
		return new InstallInfo(debug, productId, productType, developerPayload);
	}

	/**
	 * Reports to the parked request, else to a request sent straight on the bound service that
	 * awaits its reply. Clears pending state even when nothing was waiting, so hasPendingRequest
	 * is false afterwards.
	 */
	private void reportError(int status) {
		if (pendingRequest != null) {
			postResult(status, pendingRequest.getCallback());
		} else if (remoteCallback != null) {
			postResult(status, remoteCallback.callback);
		}
		clearPending();
	}

	/**
	 * Always posts, so errors arrive asynchronously even when request() runs on the main thread; a
	 * null callback is skipped. Example: status -1004 yields onError("", "-1004", "In Progress").
	 */
	private void postResult(final int status, final IapPlugin.IapCallback callback) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onError("", String.valueOf(status), errorMessage(status));
				}
			}

		});
	}

	private synchronized void storeService(RequestBinder service, ServiceConfig billingConfig) {
		this.service = service;
		this.billingConfig = billingConfig;
	}

	/**
	 * remoteCallback is set before launching, so hasPendingRequest is true while the launch runs.
	 * A RemoteException or ServiceException gives the caller -5000 and clears both pending fields.
	 */
	private void sendRequest(PaymentRequest request, IapPlugin.IapCallback callback) {
		try {
			remoteCallback = new RemoteCallback(callback);
			request.launch(tag, getService(), getBillingConfig(), remoteCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
			postResult(-5000, callback);
			clearPending();
		} catch (ServiceException e) {
			e.printStackTrace();
			postResult(-5000, callback);
			clearPending();
		}
	}

	private void registerListener(boolean forceInstall) {
		// forceInstall picks the callback that fails with -1000 rather than running the install
		// check; a failed connect ends the request with -5000.
		ServiceCallback callback = forceInstall ? noPermissionCallback : installCallback;
		try {
			billingClient.connect(callback);
		} catch (ServiceConnectionException e) {
			e.printStackTrace();
			failAndClear();
		}
	}

	private boolean hasPendingRequest() {
		return (pendingRequest != null) || (remoteCallback != null);
	}

	/**
	 * Only a parked request is told; a sent request's wrapper is cleared without notifying its
	 * callback.
	 */
	private void failAndClear() {
		if (pendingRequest != null) {
			postResult(-5000, pendingRequest.getCallback());
		}
		clearPending();
	}

	private void clearPending() {
		pendingRequest = null;
		remoteCallback = null;
	}

	public void request(PaymentRequest request, IapPlugin.IapCallback callback, boolean forceInstall) {
		if (!hasPendingRequest()) {
			if (StoreUtils.isServiceInstalled(context) && billingClient.isAvailable(context)) {
				// A stored binder and config mean an earlier connect succeeded and no reset has
				// happened since.
				if (getService() != null && getBillingConfig() != null) {
					sendRequest(request, callback);
				} else {
					startRequest(request, callback, forceInstall);
				}
			} else {
				if (!forceInstall) {
					// Purchases get a dialog whose decline also sends a tracking hit; other
					// requests get the plain inquiry dialog. Neither path sets pendingRequest.
					if (!(request instanceof PaymentLauncher)) {
						DialogHelper.showInquiryInstallDialog(context, new InstallRequestListener(callback), new InstallDeniedListener(callback));
					} else {
						PaymentLauncher purchaseRequest = (PaymentLauncher) request;
						boolean debug = purchaseRequest.isDebug();
						ProductInfo purchaseInfo = purchaseRequest.getPurchaseInfo();
						DialogHelper.showPurchaseInstallDialog(context, new InstallRequestListener(callback), new PurchaseInstallDeniedListener(callback, buildInstallInfo(debug, purchaseInfo)));
					}
				} else {
					postResult(-3000, callback);
				}
			}
		} else {
			postResult(-1004, callback);
		}
	}

	private void startRequest(PaymentRequest request, IapPlugin.IapCallback callback, boolean forceInstall) {
		pendingRequest = new PendingRequest(request, callback);
		registerListener(forceInstall);
	}

	/**
	 * Maps local status codes to text; -5000 has no case and falls to the default.
	 */
	private String errorMessage(int status) {
		switch (status) {

		case -1000:
			return "ONE store service doesn't have permission.";

		case -1001:
			return "Service has not allowed.";

		case -1002:
			return "Service not response.";

		case -1003:
			return "Service disconnect.";

		case -1004:
			return "In Progress";

		case -3000:
			return "ONE store service is not installed.";

		case -3001:
			return "ONE store service install is not allowed by user.";

		case -3002:
			return "Trying to install ONE store service.";

		default:
			return "not defined";
		}
	}

	private void releaseClient() {
		billingClient.release();
	}

	private void registerPermissionListener() {
		try {
			billingClient.connect(noPermissionCallback);
		} catch (ServiceConnectionException e) {
			e.printStackTrace();
			failAndClear();
		}
	}

	/**
	 * On connect, retries binding with noPermissionCallback, so a second unavailability becomes
	 * -1000; on disconnect, reports -1000. Both branches disconnect and drop the checker.
	 */
	private void startInstallCheck() {
		installChecker = new OneStoreConnector(context, new OneStoreConnector.ConnectionListener() {

			@Override
			public void onConnected() {
				registerPermissionListener();
				installChecker.disconnect();
				installChecker = null;
			}

			@Override
			public void onDisconnected() {
				reportError(-1000);
				installChecker.disconnect();
				installChecker = null;
			}

		});

		installChecker.connect();
	}

	private synchronized RequestBinder getService() {
		return service;
	}

	private synchronized ServiceConfig getBillingConfig() {
		return billingConfig;
	}

	private synchronized void resetState() {
		service = null;
		billingConfig = null;
	}

	public void release() {
		releaseClient();
	}

}
