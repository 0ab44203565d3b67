/*
 * Builds the localized banner text for a numeric message type. Some types embed a word decoded
 * from the user's input bytes. getBannerMessage decodes the bytes with the active charset held in
 * RuntimeState. It can then convert the word and reverse it with reverseText. It then picks a
 * string resource by type, and formatBannerText puts the word into it for types 8, 9, 18, 19 and
 * 20. Types 16 and 17 return a name from LanguageTables for the first or second preferred
 * language. Exceptions are caught, so callers get an empty string instead.
 */
package com.zendezo.slideit.text;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.R;
import com.zendezo.slideit.preference.RuntimeState;

import java.io.UnsupportedEncodingException;

/**
 * Encapsulates banner text for various occations.
 */
public final class BannerText
{
	/**
	 * @param type
	 *            Private id that represents a certain type of message.
	 * @param wordBuffer
	 *            Encoded user input to include in the message.
	 * @param res
	 *            Resources object used for getting various localized strings.
	 */
	public static String getBannerMessage(int type, byte[] wordBuffer, Resources res, AppPreferences pref, boolean toReverse, boolean toConvert)
	{
		// This empty default is also the result for type 15, for unlisted types through the
		// default branch, and for a null res.
		String message = "";

		if(res == null)
		{
			return message;
		}

		try
		{
			String word = "";
			// A null or empty buffer leaves word as "", and formatBannerText then fills the
			// placeholder with an empty string.
			if(wordBuffer != null && wordBuffer.length > 0)
			{
				try
				{
					// charsetName is the charset of the active language. If the charset is unsupported, the
					// word stays "". Conversion runs before reversal.
					word = new String(wordBuffer, RuntimeState.charsetName);
					if(toConvert)
					{
						word = TextConverter.getInstance().toDisplayText(word);
					}
					if(toReverse)
					{
						word = reverseText(word);
					}
				}
				catch(UnsupportedEncodingException e)
				{
				}
			}

			switch(type)
			{
				case 1:
					message = res.getString(R.string.banner_message_1);
					break;
				case 2:
					message = res.getString(R.string.banner_message_2);
					break;
				case 3:
					message = res.getString(R.string.banner_message_3);
					break;
				case 4:
					message = res.getString(R.string.banner_message_4);
					break;
				case 5:
					message = res.getString(R.string.banner_message_5);
					break;
				case 6:
					message = res.getString(R.string.banner_message_6);
					break;
				case 7:
					message = res.getString(R.string.banner_message_7);
					break;
				case 8:
					// Types 8 and 9 pass the decoded word as the single format argument of their
					// resource string.
					message = formatBannerText(res.getString(R.string.banner_message_8), word);
					break;
				case 9:
					message = formatBannerText(res.getString(R.string.banner_message_9), word);
					break;
				case 10:
					message = res.getString(R.string.banner_message_10);
					break;
				case 11:
					message = res.getString(R.string.banner_message_11);
					break;
				case 12:
					message = res.getString(R.string.banner_message_12);
					break;
				case 13:
					message = res.getString(R.string.banner_message_13);
					break;
				case 14:
					message = res.getString(R.string.banner_message_14);
					break;
				case 15:
					message = "";
					break;
				case 17:
				// Type 16 reads the first language and type 17 the second. A null pref, or an
				// index outside languageNames, throws here, and the local catch turns that into an
				// empty message.
				case 16:
				{
					String languageCode = null;
					try
					{
						if(type == 16)
						{
							languageCode = pref.languageFirst;
						}
						else if(type == 17)
						{
							languageCode = pref.languageSecond;
						}

						if(languageCode != null)
						{
							int nIdx = SlideITUtil.indexOfLanguage(languageCode);
							message = LanguageTables.languageNames[nIdx];
						}
						else
						{
							message = "";
						}
					}
					catch (Exception ex)
					{
						message = "";
					}
					break;
				}
				case 18:
				case 19:
				{
					// Both types share the formatting step below, and only the resource they start
					// from differs.
					if(type == 18)
					{
						message = res.getString(R.string.banner_message_18);
					} 
					else if(type == 19)
					{
						message = res.getString(R.string.banner_message_19);
					} 

					message = formatBannerText(message,word);
					break;
				}
				case 20:
					message = formatBannerText(res.getString(R.string.banner_message_20),word);
					break;
				case 21:
					message = res.getString(R.string.banner_message_21);
					break;
				default:
					break;
			}
		}
		catch(Exception ex)
		{
		}

		return message;
	}
	
	/**
	 * Returns null for null or empty input and the word itself for a single char. Otherwise it
	 * appends the chars from last to first, so "abc" becomes "cba".
	 */
	public static String reverseText(String word)
	{
		String reverseString = null;
		if (!TextUtils.isEmpty(word)) 
		{
			int length = word.length();
			if (length > 1)
			{
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = length - 1; i >= 0; i--) 
				{
					 stringBuilder.append(word.charAt(i));
				}
				reverseString = stringBuilder.toString();
			}
			else
			{
				reverseString = word;
			}
		}
		return reverseString;
	}
	
	/**
	 * The word is the one argument of the format string format. A null or empty word
	 * is formatted as "". A bad format yields "".
	 */
	private static String formatBannerText(String format, String word) 
	{
		String text = "";
		try
		{
			// An empty word is still passed as "", so a %s placeholder always gets an argument
			// instead of raising a missing-argument exception.
			if (!TextUtils.isEmpty(word)) 
			{
				text = String.format(format, word);
			} 
			else 
			{
				text = String.format(format, "");
			}
		}
		catch(Exception e)
		{
			text = "";
		}
		return text;
	}
}
