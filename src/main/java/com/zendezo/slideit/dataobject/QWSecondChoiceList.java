/*
 * Holds the candidate words with parallel per-word size, colour and style arrays, all indexed by
 * position. getWord applies the shift and caps state from setShiftCaps when the word is read, so
 * the stored words keep their own case.
 */
package com.zendezo.slideit.dataobject;

/**
 * The candidate words of the last slide, at most ten, with their display size, colour and style
 * index.
 */
public class QWSecondChoiceList
{
	public static final int MAX_WORDS = 10;

	public int num_of_words;
	public float[] mTextSize = new float[MAX_WORDS];
	public int[] mTextColorArray = new int[MAX_WORDS];
	public int[] mTextStyleArray = new int[MAX_WORDS];

	private final String[] words = new String[MAX_WORDS];
	private boolean shift;
	private boolean caps;

	/**
	 * Adds a word to a list of fewer than MAX_WORDS. The first word gets colour 1, the others colour 0.
	 */
	public void add(String word)
	{
		words[num_of_words] = word;
		mTextColorArray[num_of_words] = (num_of_words == 0) ? 1 : 0;
		num_of_words++;
	}

	/**
	 * The word as shown: all upper case with caps, first letter upper case with shift.
	 */
	public String getWord(int index)
	{
		if(index < 0 || index >= num_of_words)
		{
			return "";
		}
		String word = words[index];
		// Caps wins over shift when both are set.
		if(caps)
		{
			return word.toUpperCase();
		}
		if(shift && word.length() > 0)
		{
			return word.substring(0, 1).toUpperCase() + word.substring(1);
		}
		return word;
	}

	public void setShiftCaps(boolean shift, boolean caps)
	{
		this.shift = shift;
		this.caps = caps;
	}

	public void removeAll()
	{
		// Only the count resets. Old words stay in the arrays, hidden by getWord's bounds check
		// until the next add overwrites them.
		num_of_words = 0;
	}
}
