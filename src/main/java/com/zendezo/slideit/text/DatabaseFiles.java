/*
 * Manages the dictionary files in the app's private "databases" directory. parseDataFileName turns
 * a file name into a KeyLabel holding a version code and a language code. ensureDatabases uses
 * that result to delete version-1 files and, for English, copy the dictionaries again.
 * hasLanguageDatabase and databaseFileExists check only for a "<lang>_ver2.dat" file.
 * ensureDefaultLanguages uses that check to reset the first language to "eng" and the second to
 * "non", in memory and in the "prefslideit" shared preferences, when their databases are missing.
 */
package com.zendezo.slideit.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;
import com.zendezo.slideit.dataobject.KeyLabel;

import java.io.File;

public final class DatabaseFiles 
{
	/**
	 * Names not ending in "dat" give null. A 7-char name such as "eng.dat" is read as version 1
	 * with its first three chars as the language. Otherwise "eng_ver2.dat" becomes "eng_ver2",
	 * splits into "eng" and "ver2", and yields KeyLabel(2, "eng"). Names without exactly one
	 * underscore give null.
	 */
	public static KeyLabel parseDataFileName(String fileName)
	{
		try
		{
			if(!TextUtils.isEmpty(fileName))
			{
				if(!fileName.endsWith("dat"))
				{
					return null;
				}
				else
				{
					// old version
					if(fileName.length() == 7 && fileName.endsWith("dat"))
					{
						String lang = fileName.substring(0, 3);
						
						return new KeyLabel(1, lang);
					}
					else
					{
						// get rid of ".dat"

						fileName = fileName.replace(".dat", "");

						String[] segments = fileName.split("_");
						if(segments != null && segments.length == 2)
						{
							String lang = segments[0];
							String version = segments[1].replace("ver", "");

							// A suffix that is not a number, as in "eng_verx.dat", falls back to
							// version 2.
							int ver = 2;
							try
							{
								ver = Integer.parseInt(version);
							}
							catch(NumberFormatException nfe)
							{
							}

							return new KeyLabel(ver, lang);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
		}

		return null;
	}


	/**
	 * Returns true when the directory is missing or empty or holds no version-1 file. Each
	 * version-1 file found is deleted. The result turns false for any such file except an English
	 * one when no eng_ver2.dat exists, which is the only case where copyDictionaries runs.
	 */
	public static boolean ensureDatabases(Context context)
	{
		File dir = context.getDir("databases", Context.MODE_PRIVATE);
		if(dir != null && dir.isDirectory())
		{
			File[] database = dir.listFiles();

			if(database != null && database.length > 0)
			{
				boolean allReplaced = true;
				for(File f : database)
				{
					if(f != null && f.isFile())
					{
						KeyLabel info = parseDataFileName(f.getName());

						// old version files are deleted
						if(info != null && info.code == 1)
						{
							// The delete comes before the language check, so the old file is
							// removed whether or not a replacement is copied.
							f.delete();
							String lang = info.label;

							if(!TextUtils.isEmpty(lang) && lang.equals("eng") && !hasLanguageDatabase(context, "eng"))
							{
								SlideITUtil.copyDictionaries(context, dir.getPath() + "/");
							}
							else
							{
								allReplaced = false;
							}
						}
					}
				}
				return allReplaced;
			}
		}
		return true;
	}


	public static boolean hasLanguageDatabase(Context context, String language)
	{
		if(TextUtils.isEmpty(language))
		{
			return false;
		}

		try
		{
			File dir = context.getDir("databases", Context.MODE_PRIVATE);
			if(dir != null && dir.isDirectory())
			{
				String absPath = dir.getPath() + "/";
				return databaseFileExists(absPath, language);
			}
		}
		catch(Exception ex)
		{
		}
		return false;
	}

	/**
	 * dir is joined directly to the file name, so it must end with a separator, e.g.
	 * ".../databases/" + "eng_ver2.dat".
	 */
	public static boolean databaseFileExists(String dir, String language)
	{
		if(TextUtils.isEmpty(language))
		{
			return false;
		}

		try
		{
			String name = language + "_ver2.dat";
			String file = dir + name;

			File dictFile = new File(file);

			if(dictFile.exists() && dictFile.isFile())
			{
				return true;
			}
		}
		catch(Exception ex)
		{
		}
		return false;
	}

	/**
	 * Falls back to English and no second language when the configured
	 * languages have no database.
	 */
	public static void ensureDefaultLanguages(Context context)
	{
		AppPreferences pref = AppPreferences.getInstance(context);

		String languageFirst = pref.languageFirst;
		String languageSecond = pref.languageSecond;

		// The in-memory preference and the stored one are both set to "eng", and the English
		// dictionary is then copied if it is absent.
		if(TextUtils.isEmpty(languageFirst) || !hasLanguageDatabase(context, languageFirst))
		{
			pref.languageFirst = "eng";

			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if(editor != null)
			{
				editor.putString(context.getString(R.string.pref_languagefirst_key), "eng");
				editor.commit();
			}

			if(!hasLanguageDatabase(context, "eng"))
			{
				String destDir = context.getDir("databases", Context.MODE_PRIVATE).getPath() + "/";

				SlideITUtil.copyDictionary(context, destDir, "eng");
			}
		}

		// "non" means no second language, so that value is never checked against a database file.
		if(TextUtils.isEmpty(languageSecond) || (!languageSecond.equals("non") && !hasLanguageDatabase(context, languageSecond)))
		{
			pref.languageSecond = "non";

			SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
			if(editor != null)
			{
				editor.putString(context.getString(R.string.pref_languagesecond_key), "non");
				editor.commit();
			}
		}
	}
}
