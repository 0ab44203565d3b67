/*
 * Pairs two DrawableSets, the board's and the top bar's, exactly as given to the constructor.
 */
package com.zendezo.slideit.theme;

/**
 * The images of one layout: the board behind the keys and the bar at its top.
 */
public final class KeyBackgrounds {

	public DrawableSet board;
	public DrawableSet bar;

	public KeyBackgrounds(DrawableSet keyboardSet, DrawableSet topbarSet) {
		board = keyboardSet;
		bar = topbarSet;
	}
}
