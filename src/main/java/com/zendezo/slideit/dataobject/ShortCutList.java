/*
 * Wraps the engine's shortcut list. The getter returns the same list object the constructor
 * received, so any change made through it is shared.
 */
package com.zendezo.slideit.dataobject;

import java.util.ArrayList;

/**
 * The engine's shortcuts, each as the bytes of "index$shortcut$text" in the shortcut charset.
 */
public class ShortCutList
{
	private final ArrayList<byte[]> shortCuts;

	public ShortCutList(ArrayList<byte[]> shortCuts)
	{
		this.shortCuts = shortCuts;
	}

	public ArrayList<byte[]> getShortCuts()
	{
		return shortCuts;
	}
}
