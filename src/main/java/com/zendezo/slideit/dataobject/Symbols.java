/*
 * Builds a lazily created singleton from the engine's symbol and smiley data. getInstance creates
 * it once, and reset drops it so that the next call reads the engine again. Symbols are stored as
 * a shared first line followed by one block per page.
 */
package com.zendezo.slideit.dataobject;

import com.zendezo.slideit.JNIEngine;

/**
 * The symbol and smiley pages, copied from the engine. The symbol tag of a button is its index,
 * so getSymbol takes either.
 */
public class Symbols
{
	private static Symbols instance;

	public int numOfButtons;
	public int[] buttonsPerLine;
	public int nLines;
	/** Buttons before this index are the same on every page. */
	public int firstDynamic;
	/** Number of symbol pages. */
	public int layouts;

	private final String[] symbols;
	private final String[] smileys;

	private Symbols()
	{
		buttonsPerLine = JNIEngine.getSymbolButtonsPerLine();
		nLines = buttonsPerLine.length;
		for(int line = 0; line < nLines; line++)
		{
			numOfButtons += buttonsPerLine[line];
		}
		firstDynamic = buttonsPerLine[0];
		symbols = JNIEngine.getSymbols();
		smileys = JNIEngine.getSmileys();
		// Each page after the shared part takes numOfButtons minus firstDynamic entries. With
		// lines {10,10,8} and 64 symbols, (64-10)/(28-10) gives 3 pages; any remainder is dropped
		// by the integer division.
		layouts = (symbols.length - firstDynamic) / (numOfButtons - firstDynamic);
	}

	public static synchronized Symbols getInstance()
	{
		if(instance == null)
		{
			instance = new Symbols();
		}
		return instance;
	}

	public static synchronized void reset()
	{
		instance = null;
	}

	/**
	 * Right to left, brackets show mirrored, as they appear in right-to-left text.
	 */
	public String getSymbol(int index, boolean rightToLeft)
	{
		if(index < 0 || index >= symbols.length)
		{
			return "";
		}
		String symbol = symbols[index];
		if(rightToLeft)
		{
			// A bracket found in the first string is swapped for the character at the same index
			// in the second, so '(' shows as ')' and '<' as '>'.
			int m = "()[]{}<>".indexOf(symbol);
			if(m >= 0)
			{
				symbol = String.valueOf(")(][}{><".charAt(m));
			}
		}
		return symbol;
	}

	public byte getSymbolByte(int index)
	{
		// The narrowing cast keeps only the low eight bits, so 300 gives 44 and 200 gives -56.
		return (byte) index;
	}

	public String getSmile(int index)
	{
		// An out-of-range index gives an empty string rather than throwing.
		if(index < 0 || index >= smileys.length)
		{
			return "";
		}
		return smileys[index];
	}

	public int getSmileSize()
	{
		return smileys.length;
	}
}
