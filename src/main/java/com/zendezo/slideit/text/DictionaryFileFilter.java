/*
 * Accepts dictionary file names that parse to a version above 1 and whose language appears in
 * LanguageTables.languageCodes. As a side effect, each accepted file adds its language's index to
 * the list given to the constructor.
 */
package com.zendezo.slideit.text;

import android.text.TextUtils;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.dataobject.KeyLabel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

final class DictionaryFileFilter implements FilenameFilter 
{
	private ArrayList languageList;
	
	public DictionaryFileFilter(ArrayList list)
	{
		languageList = list;
	}
	
	@Override
	public final boolean accept(File file, String name) 
	{
		if(name != null)
		{
			KeyLabel info = DatabaseFiles.parseDataFileName(name);

			if(info == null)
			{
				return false;
			}

			String language = info.label;
			if(info.code > 1 && !TextUtils.isEmpty(language))
			{
				int len = LanguageTables.languageCodes.length;

				for(int i = 0; i < len; i++)
				{
					if(language.equals(LanguageTables.languageCodes[i]))
					{
						// The list grows only while the filter runs over a listing. Two accepted
						// files with the same language add the same index twice.
						languageList.add(Integer.valueOf(i));
						return true;
					}
				}
			}

		}
		return false;
	}
}
