/*
 * Pairs an integer code with a display label in two public, mutable fields.
 */
package com.zendezo.slideit.dataobject;

public final class KeyLabel {
	public int code = 0;
	public String label = "";

	public KeyLabel(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
