/*
 * Holds a status code, status line, raw body bytes and the response headers that
 * HttpRestClient.readResponse copies in.
 */
package com.zendezo.slideit.rest;

import java.util.ArrayList;
import java.util.List;

public final class RestResponse {

	private int statusCode = 0;
	private String statusLine = "";
	private byte[] body = null;
	private List headers = null;

	/**
	 * Leaves body and headers null; addHeader creates the header list on first use.
	 */
	public RestResponse() {
	}

	public RestResponse(int code, String line, byte[] body) {
		statusCode = code;
		statusLine = line;
		this.body = body;
		// Prepare header list
		headers = new ArrayList(2);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void addHeader(String name, String value) {
		if (headers == null) {
			headers = new ArrayList(2);
		}
		headers.add(new NameValuePair(name, value));
	}

	/**
	 * May be null when the reply had no entity.
	 */
	public byte[] getBody() {
		return body;
	}

	/**
	 * The body is decoded with the platform default charset, so a body that is not text prints as
	 * unreadable characters.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Response ").append(" mStatusCode=").append(statusCode)
				.append(" mStatusLine=").append(statusLine);
		sb.append("\n");
		if (body != null) {
			sb.append(new String(body));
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
