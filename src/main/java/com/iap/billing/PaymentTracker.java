/*
 * Builds the hit from the product id, type, payload and device details, then POSTs it form-encoded
 * from the AsyncTask background thread. The caller only constructs and executes it; the response
 * code is read but not used, and URL, I/O and security failures are printed or swallowed, so no
 * result reaches the caller.
 */
package com.iap.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a Google Analytics page view hit for a purchase whose service install was declined.
 */
class PaymentTracker extends AsyncTask<Void, Void, Void> {

	/**
	 * Parameters live in a HashMap, so their order in the body is not fixed, and adding a key
	 * twice keeps only the later value.
	 */
	private class QueryBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public QueryBuilder() {

		}

		public QueryBuilder add(String key, String value) {
			params.put(key, value);
			return this;
		}

		public String toQueryString() {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				boolean isFirst = true;
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null or empty values are left out entirely rather than sent as "key=";
					// isFirst flips only after an entry is written, so the body never starts with
					// "&".
					if ((entry.getValue() == null) || ("".equals(entry.getValue()))) {
						continue;
					}
					if (!isFirst) {
						sb.append("&");
					}
					try {
						// Keys and values are URL-encoded as UTF-8, so spaces become "+" and "/"
						// becomes "%2F", e.g. inside the dp path.
						sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
					isFirst = false;
				}
			}
			return sb.toString();
		}
	}

	private final String baseUrl = "http://www.google-analytics.com";
	private final String collectPath = "/collect";

	private final String trackingIdPrimary = "UA-XXXXXXXX-5";
	private final String trackingIdSecondary = "UA-XXXXXXXX-4";
	private final String trackingId;

	private final Context context;
	private final String productType;
	private final String productId;
	private final String payload;

	public PaymentTracker(boolean debug, Context context, String productId, String productType, String payload) {
		super();
		// Picks one of two tracking IDs by the launcher's debug flag.
		trackingId = debug ? trackingIdSecondary : trackingIdPrimary;
		this.context = context;
		this.productId = productId;
		this.productType = productType;
		this.payload = payload;
	}

	/**
	 * A fresh random UUID per hit, so repeated hits from one device carry different client IDs.
	 */
	private String randomClientId() {
		return UUID.randomUUID().toString();
	}

	private String paymentTitle(String payload) {
		// A fixed marker rather than a device identifier; e.g. payload abc gives "sendPayment:
		// abc, notInstalled".
		final String deviceId = "notInstalled";
		return String.format("sendPayment: %s, %s", payload, deviceId);
	}

	private String paymentPath(String productId, String productType) {
		// e.g. product id p1 and type t gives "/payplanet/p1/t/sendPayment.req".
		return String.format("/payplanet/%s/%s/sendPayment.req", productId, productType);
	}

	private String userAgent() {
		final String iapVersion = "4";
		return String.format("ONEstoreIAP/%s (%s) %s carrier/%s", iapVersion, systemInfo(), sdkVersions(), carrierName());
	}

	/**
	 * Empty string when the package isn't installed, which leaves nothing after the slash in the
	 * ua text.
	 */
	private String getAppVersion(String packageName) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private String systemInfo() {
		return String.format("Linux; Android %s; %s Build/%s", Build.VERSION.RELEASE, Build.MODEL, Build.ID);
	}

	private String sdkVersions() {
		final String ossPkgName = "com.skt.skaf.OA00018282";
		final String oscPkgName = "com.skt.skaf.A000Z00040";
		return String.format("OSS/%s OSC/%s", getAppVersion(ossPkgName), getAppVersion(oscPkgName));
	}

	private String carrierName() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Timeouts in milliseconds: 15 s to connect, 10 s per read.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + collectPath).openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");

			QueryBuilder qb = new QueryBuilder();
			// Protocol version
			qb.add("v", "1");
			// Hit type
			qb.add("t", "pageview");
			// Tracking ID
			qb.add("tid", trackingId);
			// Client ID
			qb.add("cid", randomClientId());
			// Data source
			qb.add("ds", "sdk");
			// Document path
			qb.add("dp", paymentPath(productId, productType));
			// Document title
			qb.add("dt", paymentTitle(payload));
			// User agent
			qb.add("ua", userAgent());
			// Session control
			qb.add("sc", "start");

			// Uses the default charset; the body is already percent-encoded ASCII, so the encoding
			// does not change it.
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			out.write(qb.toQueryString());
			out.close();
			connection.connect();
			// Asking for the response code makes the request complete; the value itself is
			// discarded.
			connection.getResponseCode();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
		}
		return null;
	}

}
