/*
 * Switches the active language by updating shared runtime state and the native engine in a fixed
 * order. Mode 2 selects the second language and any other mode selects the first. That language's
 * charset becomes RuntimeState.charsetName, which BannerText uses to decode words. The engine
 * receives both languages before its data and common letters are rebuilt and it is reinitialized.
 * The second-language flag is then set and the refresh flag cleared.
 */
package com.zendezo.slideit.text;

import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.RuntimeState;

/**
 * Encapsulate changes for switching language mode.
 */
public final class LanguageSwitcher
{
	public static void applyLanguage(String languageFirst, String languageSecond, int languageMode)
	{
		String language;

		if(languageMode == 1)
		{
			language = languageFirst;
		}
		else if(languageMode == 2)
		{
			language = languageSecond;
		}
		else
		{
			language = languageFirst;
		}

		// The returned index must be valid for languageCharsets, or this throws before any state
		// changes.
		int index = SlideITUtil.indexOfLanguage(language);
		RuntimeState.charsetName = LanguageTables.languageCharsets[index];
		RuntimeSettings.languageMode = languageMode;

		JNIEngine.setLanguage(languageFirst, languageSecond, languageMode);
		JNIEngine.fillDataLanguage();
		
		CommonData.reset();
		CommonData.getInstance().initCommonDataLetters(language);
		JNIEngine.initEngine(false);

		// The second language counts as enabled for any value other than "non", null included.
		if(!"non".equals(languageSecond))
		{
			RuntimeSettings.secondLanguageEnabled = true;
		}
		else
		{
			RuntimeSettings.secondLanguageEnabled = false;
		}

		RuntimeSettings.needsRefresh = false;
	}
}
