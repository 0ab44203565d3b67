/*
 * Base for parsers that turn a raw response body into a License. The key fields hold the JSON
 * field names that LicenseParser reads as literals.
 */
package com.zendezo.slideit.rest;

import com.zendezo.slideit.access.License;

public abstract class ResponseParser {
	private String responseCodeKey = "ResponseCode";
	private String errorMessageKey = "ErrorMessage";
	private String responseMessageKey = "ResponseMessage";
	private String licenseDataKey = "LicenseData";
	private String signatureKey = "Signature";

	public abstract License parse(byte[] data);
}
