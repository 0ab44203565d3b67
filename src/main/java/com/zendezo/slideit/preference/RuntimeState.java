package com.zendezo.slideit.preference;

/**
 * State of the running input method that text crosses the engine with.
 */
public final class RuntimeState {
	/** Single-byte charset of the active language: text to and from the engine is in it. */
	public static String charsetName = "ISO-8859-1";
}
