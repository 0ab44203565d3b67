/*
 * Turns a license server reply into a License. The body is decoded as UTF-8, then US-ASCII, then
 * the platform default charset. The first decoding that parses as a JSON object supplies the
 * response code, license data, signature and message.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;

import com.zendezo.slideit.access.License;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseParser extends ResponseParser {

	public LicenseParser() {
	}

	/**
	 * Returns null only for an empty body or invalid JSON. Missing fields become "", and a missing
	 * or non-numeric ResponseCode becomes 0. For example,
	 * {"ResponseCode":"200","ResponseMessage":"OK"} gives code 200, message "OK", and empty
	 * license data and signature.
	 */
	private static License parseJson(String body) {
		License license = null;

		if (TextUtils.isEmpty(body)) {
			return license;
		}
		try {
			JSONObject json = new JSONObject(body);
			String value = json.optString("ResponseCode", "0");
			String responseCode = value;
			value = json.optString("LicenseData", "");
			String licenseData = value;
			value = json.optString("Signature", "");
			String signature = value;
			value = json.optString("ErrorMessage", "");
			String errorMessage = value;
			// ErrorMessage takes priority; ResponseMessage is read only when ErrorMessage is
			// absent or empty.
			if (TextUtils.isEmpty(errorMessage)) {
				value = json.optString("ResponseMessage", "");
				errorMessage = value;
			}

			int iCode = 0;
			try {
				iCode = Integer.parseInt(responseCode);
			} catch (Exception e) {
			}

			license = new License(iCode, errorMessage, licenseData, signature);

		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return license;
	}

	@Override
	public License parse(byte[] body) {

		String[] charsets = { "UTF-8", "US-ASCII" };
		for (int i = 0; i < charsets.length; i++) {
			try {
				String sJson = new String(body, charsets[i]);

				License rs = parseJson(sJson);
				if (rs != null) {
					return rs;
				}
			} catch (UnsupportedEncodingException e) {
				// Exception caught
			} catch (Exception e) {
				// Exception caught
			}
		}

		// This last attempt can still give null, which is passed straight to the caller.
		License rs = parseJson(new String(body));

		return rs;
	}

}
