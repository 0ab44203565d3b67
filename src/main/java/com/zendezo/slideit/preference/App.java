package com.zendezo.slideit.preference;

/**
 * Application-wide values.
 */
public final class App {
	/** Language codes whose dictionaries ship as assets and are copied; null copies English alone. */
	public static String[] supportedLanguages = { "eng", "heb", "arb", "per" };
}
