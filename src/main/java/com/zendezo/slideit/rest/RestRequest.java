/*
 * Describes one outgoing call for HttpRestClient.execute: a target URI, a method that both
 * constructors set to "GET", a list of NameValuePair headers, and whether credentials are sent.
 * addDeviceHeaders fills the list with app and device details before the request is executed.
 */
package com.zendezo.slideit.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zendezo.slideit.ReferrerReceiver;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class RestRequest {
	private final String requestTypeHeader = "Request-Type";
	private final String userAgentHeader = "ZENDEZO_User-Agent";
	private final String referrerHeader = "ZENDEZO_Referrer";
	private final String deviceModelHeader = "ZENDEZO_Device-Model";
	private final String deviceVersionHeader = "ZENDEZO_Device-Version";
	private final String fingerPrintHeader = "ZENDEZO_FingerPrint";
	private final String appStoreHeader = "ZENDEZO_AppStore";

	private URI uri = null; // Target
	private String method = ""; // HTTP Method
	/**
	 * Raw list of NameValuePair kept in insertion order; duplicate names are kept and all of them
	 * are sent.
	 */
	private List headers = null; // Custom Headers
	private boolean authenticated = true;

	public RestRequest(URI uri) {
		this.uri = uri;
		method = "GET";
		headers = new ArrayList(2);
		authenticated = true;
	}

	/**
	 * Builds the same GET request, but isAuthenticated then reports false whatever value is
	 * passed, so execute adds no credentials.
	 */
	public RestRequest(URI uri, boolean authenticated) {
		this(uri);
		this.authenticated = false;
	}

	public URI getUri() {
		return this.uri;
	}

	public void addDeviceHeaders(Context context, boolean hasRef,
			boolean hasRequestType) {
		// An exception anywhere stops further headers from being added, but the headers already
		// added stay in the list.
		try {
			String s = "";

			if (hasRequestType) {
				addHeader(requestTypeHeader, "1");
			}

			// The version header has the form "release/sdk", for example "4.4.2/19".
			s = android.os.Build.VERSION.RELEASE + "/"
					+ android.os.Build.VERSION.SDK;
			addHeader(deviceVersionHeader, s);
			s = android.os.Build.MODEL;
			addHeader(deviceModelHeader, s);

			s = android.os.Build.FINGERPRINT;
			addHeader(fingerPrintHeader, s);

			String userAgent = "";

			// The user agent has the form "package/versionName/versionCode", for example
			// "com.app/1.2/12". If the lookup throws, it stays "" and execute later drops the
			// empty header.
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					String appName = pi.packageName;
					String versionName = pi.versionName;
					String version = Integer.toString(pi.versionCode);
					userAgent = appName + "/" + versionName + "/" + version;

				} else {
					userAgent = context.getPackageName();
				}
			} catch (Exception e) {
			}
			addHeader(userAgentHeader, userAgent);
			// The referrer header is added only when hasRef is true and the stored referrer is
			// non-empty.
			if (hasRef) {
				s = ReferrerReceiver.getReferrer(context);
				if (!TextUtils.isEmpty(s)) {
					addHeader(referrerHeader, s);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts null or empty names and values; execute is what filters them out.
	 */
	public void addHeader(String name, String value) {
		if (headers == null) {
			headers = new ArrayList(5);
		}
		NameValuePair h = new NameValuePair(name, value);
		headers.add(h);
	}

	public String getMethod() {
		return method;
	}

	public List getHeaders() {
		return headers;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Builds a multi-line log text of the method, the auth flag, the URI with its query, and the
	 * headers.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Request [").append(" mHTTPMethod=").append(method)
				.append(" isAuthentication=").append(authenticated)
				.append(" ]");
		sb.append("\n");
		if (uri != null) {
			sb.append(uri.toString()).append("\n");
			sb.append("query= ").append(uri.getQuery());
		}
		sb.append("\n");
		if (headers != null && headers.size() > 0) {
			int size = headers.size();
			for (int i = 0; i < size; i++) {
				NameValuePair h = (NameValuePair) headers.get(i);
				sb.append("[").append(h.name).append(",").append(h.value)
						.append("] ");
			}
		}
		return sb.toString();
	}
}
