package com.zendezo.slideit.preference;

/**
 * Application-wide values.
 */
public final class App {
	/** Language codes whose dictionaries are copied; null copies English alone. */
	public static String[] supportedLanguages;
}
