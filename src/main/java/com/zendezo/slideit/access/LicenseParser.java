/*
 * Turns UTF-8 JSON bytes into a LicenseData. A missing typeLicense or deviceID makes getString
 * throw, while transactionID and email default to empty and expirationDate defaults to 0.
 */
package com.zendezo.slideit.access;

import org.json.JSONObject;

/**
 * Reads the contents of a licence (the decoded "data" of license.dat or of the server's
 * LicenseData): a JSON object with typeLicense, transactionID, email, deviceID and
 * expirationDate (ms since 1970). The licence server's reply itself is read by
 * rest.LicenseParser.
 */
final class LicenseParser {
	LicenseData parseLicenseBytes(byte[] data) throws Exception {
		JSONObject json = new JSONObject(new String(data, "UTF-8"));
		return new LicenseData(json.getString("typeLicense"), json.optString("transactionID", ""),
				json.optString("email", ""), json.getString("deviceID"), json.optLong("expirationDate", 0));
	}
}
