/*
 * Mutable name and value pair that RestRequest and RestResponse use for headers; either field may
 * be null.
 */
package com.zendezo.slideit.rest;

public final class NameValuePair {
	public String name; // Name of the pair
	public String value;// Value of the pair

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
