/*
 * Pairs a shortcut with its expansion. Ordering compares the shortcuts alone with
 * String.compareTo, so sorting is case-sensitive and entries with equal shortcuts tie.
 */
package com.zendezo.slideit.dataobject;

/**
 * One shortcut and the text it expands to; lists sort by shortcut.
 */
public class ShortCutEntry implements Comparable<ShortCutEntry>
{
	public String shortcut;
	public String text;

	public ShortCutEntry(String shortcut, String text)
	{
		this.shortcut = shortcut;
		this.text = text;
	}

	public int compareTo(ShortCutEntry other)
	{
		return shortcut.compareTo(other.shortcut);
	}
}
