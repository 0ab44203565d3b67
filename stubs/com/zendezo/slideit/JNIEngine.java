package com.zendezo.slideit;

import android.app.ActivityThread;
import android.content.Context;

import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.PointData;
import com.zendezo.slideit.dataobject.QWSecondChoiceList;
import com.zendezo.slideit.dataobject.SettingData;
import com.zendezo.slideit.dataobject.ShortCutList;
import com.zendezo.slideit.dataobject.Symbols;
import com.zendezo.slideit.dataobject.TransferOut;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native slide typing engine library, which cannot be had. A plain Java engine
 * computing from its input: the letter tables of each language, the key under a point (from the
 * key positions KeyboardLayout writes into CommonData), the dictionary words that fit a slide
 * path, and the shortcuts. Text crosses as bytes in the language's charset. The dictionaries are
 * the plain word lists "<code>_ver2.dat" in the app's "databases" folder, one word a line, most
 * common first; lines "$shortcut$text" hold the shortcuts.
 */
public final class JNIEngine
{
	/** Per language (eng, heb, arb, per): normal, shifted and long-press letters of the three lines. */
	private static final String[][] LETTERS = {
		{ "qwertyuiop", "asdfghjkl", "zxcvbnm",
		  "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM",
		  "1234567890", "@#$%&-+()", "*\"':;!?" },
		{ "\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4",
		  "\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05e3",
		  "\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea\u05e5",
		  "\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4",
		  "\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05e3",
		  "\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea\u05e5",
		  "12345678", "90@#$%&-+(", ")*\"':;!?/" },
		// The fifth key of the last line is lam-alef. It has no place of its own in windows-1256,
		// so the engine gives it byte 0x83 (U+0192 there), which the keyboard view labels lam-alef
		// and the engine types as lam and alef.
		{ "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c",
		  "\u0630\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u0643\u0637",
		  "\u0626\u0621\u0624\u0631\u0192\u0649\u0629\u0648\u0632\u0638\u062f",
		  "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c",
		  "\u0630\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u0643\u0637",
		  "\u0626\u0621\u0624\u0631\u0192\u0649\u0629\u0648\u0632\u0638\u062f",
		  "1234567890-", "@#$%&*+()=_/", "\"':;!\u061f\u060c.<>~" },
		{ "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c\u0686",
		  "\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u06a9\u06af",
		  "\u0638\u0637\u0698\u0632\u0631\u0630\u062f\u067e\u0648",
		  "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c\u0686",
		  "\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u06a9\u06af",
		  "\u0638\u0637\u0698\u0632\u0631\u0630\u062f\u067e\u0648",
		  "1234567890-=", "@#$%&*+()/_", "\"':;!\u061f\u060c.~" } };

	/** Letter key width and the left and right limit of each line, on the 240-unit board. */
	private static final int[] BUTTON_WIDTH = { 22, 22, 18, 18 };
	private static final int[][] LINE_LIMITS = {
		{ 1, 239, 12, 228, 33, 207 },
		{ 1, 207, 1, 239, 12, 228 },
		{ 1, 239, 1, 239, 1, 207 },
		{ 1, 239, 1, 239, 1, 207 } };
	/** Key centre of each line in reference units from the bottom of the board. */
	private static final int[] LINE_Y = { 119, 84, 49 };

	private static final int[] SYMBOL_BUTTONS_PER_LINE = { 10, 9, 7 };
	/**
	 * The first line, then three pages of the other two lines. "L", "R", "U" and "D" are the
	 * direction keys, which SymbolKey draws as arrows.
	 */
	private static final String SYMBOLS = "1234567890" + "@#$%&*-+()!\"':;/" + "_=\\|<>[]{}^~`?,."
			+ "\u20ac\u00a3\u00a5\u00a2\u00a7\u00b0\u00b1\u00d7\u00f7\u00ab\u00bb\u00a9LUDR";
	private static final String[] SMILEYS = { ":-)", ":-(", ";-)", ":-D", ":-P", ":'(", ":-O", ":-*", "<3", "B-)",
			":-/", ":-|", "O:-)", ">:(", ":-$", "XD", "^_^", "-_-", "o_O", ":3", "8-)", ":-X", "=)", "(y)", "\\o/", ":-S" };

	private static String languageFirst = "eng";
	private static String languageSecond = "non";
	private static int languageMode = 1;
	private static String language;
	private static int keyboardHeight;

	private JNIEngine()
	{
	}

	public static void setLanguage(String first, String second, int mode)
	{
		languageFirst = first;
		languageSecond = second;
		languageMode = mode;
	}

	/** Makes the language of the current mode the engine's language; the second one if it is set. */
	public static void fillDataLanguage()
	{
		if(languageMode == 2 && languageSecond != null && !"non".equals(languageSecond))
		{
			language = languageSecond;
		}
		else
		{
			language = languageFirst;
		}
	}

	/** Code of the language the engine has loaded, null before the first. */
	public static String getLanguage()
	{
		return language;
	}

	public static String getCharset(String code)
	{
		return LanguageTables.languageCharsets[SlideITUtil.indexOfLanguage(code)];
	}

	public static String[] getLetterLines(String code)
	{
		return LETTERS[SlideITUtil.indexOfLanguage(code)];
	}

	public static int getLineY(int line)
	{
		return LINE_Y[line];
	}

	public static int[] getSymbolButtonsPerLine()
	{
		return SYMBOL_BUTTONS_PER_LINE.clone();
	}

	public static String[] getSymbols()
	{
		return SYMBOLS.split("(?!^)");
	}

	public static String[] getSmileys()
	{
		return SMILEYS;
	}

	public static int getPreferenceButtonWidth()
	{
		return BUTTON_WIDTH[SlideITUtil.indexOfLanguage(language)];
	}

	public static SettingData getSettingData()
	{
		int[] limits = LINE_LIMITS[SlideITUtil.indexOfLanguage(language)];
		SettingData data = new SettingData();
		data.line1_limitX = new int[] { limits[0], limits[1] };
		data.line2_limitX = new int[] { limits[2], limits[3] };
		data.line3_limitX = new int[] { limits[4], limits[5] };
		return data;
	}

	public static void setKeyboardHeight(int height)
	{
		keyboardHeight = height;
	}

	// ---- typing ----

	/** Operations: the key types KeyboardLayout.hitTest gives. */
	private static final int OP_LETTERS = 2, OP_DELETE = 3, OP_SPACE = 4, OP_ENTER = 5, OP_ADD_WORD = 6, OP_SHIFT = 9,
			OP_SMILEYS = 13, OP_COMMA = 14, OP_PERIOD = 15, OP_MODE = 20, OP_ABC = 24, OP_SYMBOLS = 25, OP_LANGUAGE = 39,
			OP_RANGE = 40, OP_PAGE = 43, OP_CUT = 44, OP_COPY = 45, OP_PASTE = 46, OP_THUMBTACK = 47, OP_OPTIONS = 48;

	/** Key codes of the answer, as InputHandler.performKeyAction acts on them. */
	private static final int KEY_ENTER = 1, KEY_SEND_ENTER = 2, KEY_SPACE = 3, KEY_LEFT = 5, KEY_RIGHT = 6, KEY_UP = 7,
			KEY_DELETE = 8, KEY_PASTE = 9, KEY_PERIOD = 10, KEY_COMMA = 11, KEY_CUT = 12, KEY_COPY = 13, KEY_DOWN = 15,
			KEY_HOME = 16, KEY_END = 17, KEY_PREFERENCES = 18;

	/** Numbered banner messages, as BannerText words them. */
	private static final int MSG_NO_WORD = 1, MSG_NO_FIT = 2, MSG_CAPS_LOCK = 3, MSG_SHORTCUTS_OFF = 5, MSG_ARROWS_ON = 6,
			MSG_ARROWS_OFF = 7, MSG_WORD_ADDED = 8, MSG_WORD_KNOWN = 9, MSG_PINNED = 10, MSG_UNPINNED = 11, MSG_CUT = 12,
			MSG_COPIED = 13, MSG_PASTED = 14, MSG_FIRST_LANGUAGE = 16, MSG_SECOND_LANGUAGE = 17, MSG_SHORTCUT = 18;

	private static final Map<String, ArrayList<String>> dictionaries = new HashMap<String, ArrayList<String>>();
	/** Languages whose dictionary gained words since it was last written. */
	private static final Set<String> changedDictionaries = new HashSet<String>();
	/** Shortcut name, upper case with its bytes read one char a byte, to the name's and the text's bytes. */
	private static final LinkedHashMap<String, byte[][]> shortcuts = new LinkedHashMap<String, byte[][]>();

	private static boolean shift;
	private static boolean caps;
	private static boolean kbdMode;
	private static boolean thumbtack;
	private static boolean smileys;
	private static int keyboardLayout;
	private static QWSecondChoiceList candidates;
	private static String[] candidateWords;
	/** 1-based index of the candidate now in the field. */
	private static int committedCandidate;
	private static int pressedOperation;
	private static boolean longPressDone;
	private static int bannerMsgNumber;
	private static byte[] bannerMsgText;

	private static File databaseFile(String fileName)
	{
		Context context = ActivityThread.currentApplication();
		return new File(context.getDir("databases", Context.MODE_PRIVATE), fileName);
	}

	/**
	 * The dictionary's format, 2, once it is loaded; 0 while it still has to be read from its file.
	 */
	public static int getFormatDictionary(String fileName)
	{
		return dictionaries.containsKey(fileName.substring(0, fileName.indexOf('_'))) ? 2 : 0;
	}

	/**
	 * Loads the dictionary of the engine's language and starts it with a fresh keyboard state. A
	 * restart first drops the dictionaries read so far, so that each is read again from its file.
	 */
	public static void initEngine(boolean restart)
	{
		if(restart)
		{
			dictionaries.clear();
		}
		if(language != null && !dictionaries.containsKey(language))
		{
			dictionaries.put(language, readDictionary(language));
		}
		Symbols.reset();
		shift = false;
		caps = false;
		smileys = false;
		keyboardLayout = 0;
		clearCandidates();
	}

	private static ArrayList<String> readDictionary(String code)
	{
		ArrayList<String> words = new ArrayList<String>();
		String charset = getCharset(code);
		try
		{
			byte[] bytes = Files.readAllBytes(databaseFile(code + "_ver2.dat").toPath());
			int start = 0;
			for(int i = 0; i <= bytes.length; i++)
			{
				if(i == bytes.length || bytes[i] == '\n')
				{
					int end = (i > start && bytes[i - 1] == '\r') ? i - 1 : i;
					if(end > start && bytes[start] == '$')
					{
						int split = indexOf(bytes, (byte) '$', start + 1, end);
						if(split > start + 1 && split < end - 1)
						{
							putShortCut(Arrays.copyOfRange(bytes, start + 1, split), Arrays.copyOfRange(bytes, split + 1, end));
						}
					}
					else if(end > start)
					{
						words.add(new String(bytes, start, end - start, charset));
					}
					start = i + 1;
				}
			}
		}
		catch(IOException e)
		{
		}
		return words;
	}

	/**
	 * Writes the dictionary of the engine's language and each one words were added to back to
	 * their files, with the shortcuts.
	 */
	public static void saveDictionary()
	{
		changedDictionaries.add(language);
		for(String code : changedDictionaries)
		{
			saveDictionary(code);
		}
		changedDictionaries.clear();
	}

	private static void saveDictionary(String code)
	{
		ArrayList<String> words = dictionaries.get(code);
		if(words == null)
		{
			return;
		}
		try
		{
			FileOutputStream out = new FileOutputStream(databaseFile(code + "_ver2.dat"));
			String charset = getCharset(code);
			for(String word : words)
			{
				out.write(word.getBytes(charset));
				out.write('\n');
			}
			for(byte[][] shortcut : shortcuts.values())
			{
				out.write('$');
				out.write(shortcut[0]);
				out.write('$');
				out.write(shortcut[1]);
				out.write('\n');
			}
			out.close();
		}
		catch(IOException e)
		{
		}
	}

	private static int indexOf(byte[] bytes, byte b, int from, int to)
	{
		for(int i = from; i < to; i++)
		{
			if(bytes[i] == b)
			{
				return i;
			}
		}
		return -1;
	}

	private static String key(byte[] name)
	{
		return new String(name, 0, name.length, StandardCharsets.ISO_8859_1).toUpperCase();
	}

	private static void putShortCut(byte[] name, byte[] text)
	{
		shortcuts.put(key(name), new byte[][] { name, text });
	}

	/**
	 * 1 when stored; 0 when the name holds '$' or either holds a line break, which the file cannot
	 * keep (the first '$' after the name ends it).
	 */
	public static int addShortCut(byte[] name, byte[] text, int nameLen, int textLen)
	{
		byte[] n = Arrays.copyOfRange(name, 0, nameLen);
		byte[] t = Arrays.copyOfRange(text, 0, textLen);
		for(byte[] part : new byte[][] { n, t })
		{
			if((part == n && indexOf(part, (byte) '$', 0, part.length) >= 0) || indexOf(part, (byte) '\n', 0, part.length) >= 0)
			{
				return 0;
			}
		}
		putShortCut(n, t);
		SlideITIME.notifyChange(4);
		return 1;
	}

	/** 1 when removed, 0 when there was no such shortcut. */
	public static int removeShortCut(byte[] name, int nameLen)
	{
		if(shortcuts.remove(key(Arrays.copyOfRange(name, 0, nameLen))) == null)
		{
			return 0;
		}
		SlideITIME.notifyChange(4);
		return 1;
	}

	public static ShortCutList getShortCuts()
	{
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		int index = 0;
		for(byte[][] shortcut : shortcuts.values())
		{
			ByteArrayOutputStream entry = new ByteArrayOutputStream();
			byte[] head = (++index + "$").getBytes();
			entry.write(head, 0, head.length);
			entry.write(shortcut[0], 0, shortcut[0].length);
			entry.write('$');
			entry.write(shortcut[1], 0, shortcut[1].length);
			list.add(entry.toByteArray());
		}
		return new ShortCutList(list);
	}

	private static void clearCandidates()
	{
		candidates = null;
		candidateWords = null;
		committedCandidate = 0;
	}

	/** An answer that keeps the keyboard as it is. */
	private static TransferOut state()
	{
		TransferOut out = new TransferOut();
		out.outShift = shift;
		out.outCaps = caps;
		out.outKbdMode = kbdMode;
		out.outThumbtack = thumbtack;
		out.outDisplaySmileys = smileys;
		out.outDisplayKeyboardPic = keyboardLayout;
		out.outLanguage = languageMode;
		out.outMultipleSolutions = candidates;
		out.outPressedSolutionId = committedCandidate;
		out.outBannerMsgNumber = bannerMsgNumber;
		out.outBannerMsgText = bannerMsgText;
		return out;
	}

	private static TransferOut nothing()
	{
		TransferOut out = new TransferOut();
		out.outDoNothing = true;
		return out;
	}

	private static void banner(int number, byte[] text)
	{
		bannerMsgNumber = number;
		bannerMsgText = text;
	}

	private static byte[] bytes(String text)
	{
		return text.getBytes(Charset.forName(getCharset(language)));
	}

	private static String text(byte[] bytes, int from, int to)
	{
		return new String(bytes, from, to - from, Charset.forName(getCharset(language)));
	}

	/** The word just before the end of the context, or "". */
	private static String lastWord(byte[] context, int contextLen)
	{
		if(context == null)
		{
			return "";
		}
		int start = Math.min(contextLen, context.length);
		int end = start;
		while(start > 0 && context[start - 1] != ' ' && context[start - 1] != '\n')
		{
			start--;
		}
		return text(context, start, end);
	}

	private static boolean endsInWord(byte[] context, int contextLen)
	{
		int len = (context == null) ? 0 : Math.min(contextLen, context.length);
		return len > 0 && context[len - 1] != ' ' && context[len - 1] != '\n';
	}

	/** The letter as typed: shifted with shift or caps lock. */
	private static String letterCase(String word)
	{
		if(!(shift || caps) || word.length() == 0)
		{
			return word;
		}
		String[] lines = getLetterLines(language);
		String normal = lines[0] + lines[1] + lines[2];
		String shifted = lines[3] + lines[4] + lines[5];
		StringBuilder cased = new StringBuilder(word);
		for(int i = 0; i < (caps ? word.length() : 1); i++)
		{
			int k = normal.indexOf(word.charAt(i));
			if(k >= 0)
			{
				cased.setCharAt(i, shifted.charAt(k));
			}
		}
		return cased.toString();
	}

	// ---- keys under the touch ----

	private static int keyX(int key)
	{
		return CommonData.getCurrentKbdKeyX(key);
	}

	private static int keyY(int key)
	{
		return keyboardHeight - CommonData.getCurrentKbdKeyY(key);
	}

	private static double distance(PointData p, int key)
	{
		return Math.hypot(p.x - keyX(key), p.y - keyY(key));
	}

	/** Distance between the centres of two neighbouring keys. */
	private static double keyPitch()
	{
		double pitch = Math.abs(keyX(1) - keyX(0));
		return (pitch > 0) ? pitch : 40;
	}

	/** The letter key nearest to the point. */
	private static int keyAt(PointData p)
	{
		int found = -1;
		double min = Double.MAX_VALUE;
		int count = CommonData.getInstance().n_class__;
		for(int key = 0; key < count; key++)
		{
			double d = distance(p, key);
			if(d < min)
			{
				min = d;
				found = key;
			}
		}
		return found;
	}

	private static boolean isTap(PointData[] pts, int n)
	{
		for(int i = 1; i < n; i++)
		{
			if(Math.hypot(pts[i].x - pts[0].x, pts[i].y - pts[0].y) > keyPitch() * 0.6)
			{
				return false;
			}
		}
		return true;
	}

	// ---- slides ----

	/** The path with extra points every quarter key, so that no key is skipped between moves. */
	private static ArrayList<PointData> densify(PointData[] pts, int n)
	{
		ArrayList<PointData> path = new ArrayList<PointData>();
		double step = keyPitch() / 4;
		path.add(pts[0]);
		for(int i = 1; i < n; i++)
		{
			double len = Math.hypot(pts[i].x - pts[i - 1].x, pts[i].y - pts[i - 1].y);
			int parts = Math.max(1, (int) Math.ceil(len / step));
			for(int s = 1; s <= parts; s++)
			{
				path.add(new PointData(pts[i - 1].x + (pts[i].x - pts[i - 1].x) * s / parts,
						pts[i - 1].y + (pts[i].y - pts[i - 1].y) * s / parts));
			}
		}
		return path;
	}

	/**
	 * How badly the word fits the path, or -1 when it does not: its first letter's key must be where
	 * the path starts and its last where it ends, and the path must pass each other letter's key in
	 * order. The score adds the distances and how much longer or shorter the path is than the word.
	 */
	private static double fit(String word, ArrayList<PointData> path, double pathLength, String letters)
	{
		int len = word.length();
		double radius = keyPitch() * 0.9;
		int[] keys = new int[len];
		for(int i = 0; i < len; i++)
		{
			keys[i] = letters.indexOf(word.charAt(i));
			if(keys[i] < 0)
			{
				return -1;
			}
		}
		PointData first = path.get(0), last = path.get(path.size() - 1);
		double score = distance(first, keys[0]) + distance(last, keys[len - 1]);
		if(distance(first, keys[0]) > radius || distance(last, keys[len - 1]) > radius)
		{
			return -1;
		}
		int at = 0;
		for(int i = 1; i < len - 1; i++)
		{
			while(at < path.size() && distance(path.get(at), keys[i]) > radius)
			{
				at++;
			}
			if(at == path.size())
			{
				return -1;
			}
			while(at + 1 < path.size() && distance(path.get(at + 1), keys[i]) < distance(path.get(at), keys[i]))
			{
				at++;
			}
			score += distance(path.get(at), keys[i]);
		}
		double wordLength = 0;
		for(int i = 1; i < len; i++)
		{
			wordLength += Math.hypot(keyX(keys[i]) - keyX(keys[i - 1]), keyY(keys[i]) - keyY(keys[i - 1]));
		}
		return score / len + Math.abs(pathLength - wordLength);
	}

	/** Commits the dictionary word that fits the slide best and offers the others as candidates. */
	private static TransferOut slide(PointData[] pts, int n, byte[] context, int contextLen)
	{
		ArrayList<PointData> path = densify(pts, n);
		double pathLength = 0;
		for(int i = 1; i < n; i++)
		{
			pathLength += Math.hypot(pts[i].x - pts[i - 1].x, pts[i].y - pts[i - 1].y);
		}
		String[] lines = getLetterLines(language);
		String letters = lines[0] + lines[1] + lines[2];
		ArrayList<String> words = dictionaries.get(language);
		ArrayList<String> found = new ArrayList<String>();
		ArrayList<Double> scores = new ArrayList<Double>();
		if(words != null)
		{
			for(String word : words)
			{
				double score = (word.length() > 1) ? fit(word, path, pathLength, letters) : -1;
				if(score >= 0)
				{
					int at = 0;
					while(at < scores.size() && scores.get(at) <= score)
					{
						at++;
					}
					found.add(at, word);
					scores.add(at, score);
				}
			}
		}
		if(found.isEmpty())
		{
			clearCandidates();
			banner(MSG_NO_FIT, null);
			return state();
		}
		int count = Math.min(found.size(), QWSecondChoiceList.MAX_WORDS);
		candidates = new QWSecondChoiceList();
		candidateWords = new String[count];
		for(int i = 0; i < count; i++)
		{
			candidateWords[i] = letterCase(found.get(i));
			candidates.add(candidateWords[i]);
		}
		committedCandidate = 1;
		shift = false;
		TransferOut out = state();
		out.outTextToInsert = bytes(candidateWords[0]);
		out.outKeyCodeBef = endsInWord(context, contextLen) ? KEY_SPACE : 0;
		return out;
	}

	/** Puts candidate word number (1-based) in place of the one the slide committed. */
	private static TransferOut chooseCandidate(int number)
	{
		if(candidateWords == null || number > candidateWords.length)
		{
			return state();
		}
		int replaced = candidateWords[committedCandidate - 1].length();
		committedCandidate = number;
		TransferOut out = state();
		out.outDelLastLetters = replaced;
		out.outTextToInsert = bytes(candidateWords[number - 1]);
		return out;
	}

	/** In keyboard mode a slide over the letters moves the cursor its way; a long one to the end. */
	private static TransferOut moveCursor(PointData[] pts, int n)
	{
		TransferOut out = state();
		int dx = pts[n - 1].x - pts[0].x, dy = pts[n - 1].y - pts[0].y;
		boolean far = Math.max(Math.abs(dx), Math.abs(dy)) > keyPitch() * 4;
		if(isTap(pts, n))
		{
			return out;
		}
		if(Math.abs(dx) >= Math.abs(dy))
		{
			out.outKeyCode = (dx < 0) ? (far ? KEY_HOME : KEY_LEFT) : (far ? KEY_END : KEY_RIGHT);
		}
		else
		{
			out.outKeyCode = (dy < 0) ? KEY_UP : KEY_DOWN;
		}
		return out;
	}

	// ---- touches ----

	public static TransferOut mousePressed(PointData p, int operation, int x, int y, byte finger, byte[] code2,
			byte[] context, int contextLen, boolean didChange)
	{
		pressedOperation = operation;
		longPressDone = false;
		banner(0, null);
		if(didChange)
		{
			// The text before the cursor changed since the keyboard's last touch, as when the
			// cursor moved: the candidates no longer stand for the word before it.
			clearCandidates();
		}
		if(keyboardLayout == 1 && operation == OP_LETTERS)
		{
			pressedOperation = 0;
			return symbol(finger);
		}
		if(operation == OP_LETTERS)
		{
			TransferOut out = state();
			out.outFeedBackKey = kbdMode ? 0 : keyAt(p) + 1;
			return out;
		}
		if(operation == OP_RANGE && x > 0)
		{
			return chooseCandidate(x);
		}
		return key(operation, context, contextLen);
	}

	public static TransferOut mouseReleased(int operation, PointData[] pts, int n, int x, int y, boolean isInbox,
			boolean e, byte[] context, int contextLen)
	{
		if(longPressDone || pts == null || n == 0)
		{
			longPressDone = false;
			pressedOperation = 0;
			return state();
		}
		if(pressedOperation == OP_LETTERS)
		{
			pressedOperation = 0;
			if(kbdMode)
			{
				return moveCursor(pts, n);
			}
			if(!isTap(pts, n))
			{
				return slide(pts, n, context, contextLen);
			}
			int key = keyAt(pts[0]);
			clearCandidates();
			TransferOut out = state();
			out.outTextToInsert = bytes((key == lamAlefKey()) ? "\u0644\u0627" : letterCase(letterOf(key)));
			shift = false;
			out.outShift = false;
			return out;
		}
		if((y & 2) != 0)
		{
			// The close key over candidate words that fill more than the banner.
			clearCandidates();
			return state();
		}
		TransferOut out = state();
		int dx = pts[n - 1].x - pts[0].x;
		if(pressedOperation == OP_RANGE && candidates != null && Math.abs(dx) > keyPitch())
		{
			// A slide along the candidate words turns their page.
			out.outScScroller = (dx < 0) ? 2 : 1;
		}
		return out;
	}

	private static String letterOf(int key)
	{
		String[] lines = getLetterLines(language);
		return String.valueOf((lines[0] + lines[1] + lines[2]).charAt(key));
	}

	private static int lamAlefKey()
	{
		String[] lines = getLetterLines(language);
		return (lines[0] + lines[1] + lines[2]).indexOf('\u0192');
	}

	public static TransferOut mouseLongPressed(int operation, PointData[] pts, int n, boolean f)
	{
		if(operation == OP_SHIFT)
		{
			caps = true;
			shift = false;
			banner(MSG_CAPS_LOCK, null);
			return state();
		}
		if((operation == OP_COMMA || operation == OP_PERIOD) && !longPressDone)
		{
			longPressDone = true;
			TransferOut out = state();
			if(!smileys)
			{
				// The smiley layout reads one byte as a smiley's number: the character stays.
				out.outDelLastLetters = 1;
				out.outTextToInsert = bytes(operation == OP_COMMA ? ";" : ":");
			}
			return out;
		}
		if(pressedOperation == OP_LETTERS && kbdMode)
		{
			// With the arrow keys a long press starts a selection at the cursor; the slide selects.
			SlideITIME.selectionMode = true;
			return state();
		}
		if(pressedOperation == OP_LETTERS && !longPressDone && pts != null && n > 0
				&& isTap(pts, n))
		{
			int key = keyAt(pts[0]);
			byte[] symbol = CommonData.getInstance().longpresssymbols;
			longPressDone = true;
			clearCandidates();
			TransferOut out = state();
			out.outTextToInsert = new byte[] { symbol[key] };
			return out;
		}
		return nothing();
	}

	private static TransferOut symbol(byte tag)
	{
		String symbol = smileys ? "" : Symbols.getInstance().getSymbol(tag, false);
		int direction = (symbol.length() == 1) ? "LRUD".indexOf(symbol) : -1;
		byte[] text = smileys ? new byte[] { tag } : bytes(symbol);
		if(!smileys && !thumbtack)
		{
			keyboardLayout = 0;
		}
		TransferOut out = state();
		if(direction >= 0)
		{
			out.outKeyCode = new int[] { KEY_LEFT, KEY_RIGHT, KEY_UP, KEY_DOWN }[direction];
		}
		else
		{
			out.outTextToInsert = text;
		}
		return out;
	}

	/** A key other than the letters, pressed on the keyboard or sent as a key code. */
	private static TransferOut key(int operation, byte[] context, int contextLen)
	{
		TransferOut out;
		switch(operation)
		{
			case OP_SHIFT:
				// Shift, then caps lock, then neither.
				if(caps)
				{
					caps = false;
				}
				else
				{
					caps = shift;
					shift = !shift;
				}
				return state();
			case OP_MODE:
				kbdMode = !kbdMode;
				banner(kbdMode ? MSG_ARROWS_ON : MSG_ARROWS_OFF, null);
				return state();
			case OP_SYMBOLS:
				keyboardLayout = 1;
				smileys = false;
				clearCandidates();
				return state();
			case OP_ABC:
				keyboardLayout = 0;
				smileys = false;
				return state();
			case OP_SMILEYS:
				smileys = !smileys;
				return state();
			case OP_PAGE:
				if(smileys)
				{
					smileys = false;
					return state();
				}
				out = state();
				out.outScScroller = 2;
				return out;
			case OP_THUMBTACK:
				thumbtack = !thumbtack;
				banner(thumbtack ? MSG_PINNED : MSG_UNPINNED, null);
				return state();
			case OP_LANGUAGE:
				if(languageSecond == null || "non".equals(languageSecond))
				{
					return nothing();
				}
				languageMode = 3 - languageMode;
				clearCandidates();
				banner(languageMode == 1 ? MSG_FIRST_LANGUAGE : MSG_SECOND_LANGUAGE, null);
				return state();
			case OP_ADD_WORD:
				return addWord(lastWord(context, contextLen));
			case OP_SPACE:
				return space(context, contextLen);
		}
		int keyCode;
		switch(operation)
		{
			case OP_DELETE:
				keyCode = KEY_DELETE;
				break;
			case OP_ENTER:
				keyCode = KEY_ENTER;
				break;
			case OP_COMMA:
				keyCode = KEY_COMMA;
				break;
			case OP_PERIOD:
				keyCode = KEY_PERIOD;
				break;
			case OP_CUT:
				keyCode = KEY_CUT;
				banner(MSG_CUT, null);
				break;
			case OP_COPY:
				keyCode = KEY_COPY;
				banner(MSG_COPIED, null);
				break;
			case OP_PASTE:
				keyCode = KEY_PASTE;
				banner(MSG_PASTED, null);
				break;
			case OP_OPTIONS:
				keyCode = KEY_PREFERENCES;
				break;
			default:
				return nothing();
		}
		clearCandidates();
		out = state();
		out.outKeyCode = keyCode;
		out.outRepeatKey = (keyCode == KEY_DELETE) ? KEY_DELETE : 0;
		return out;
	}

	/** A space; a shortcut just before it is replaced by its text, while shortcuts are on. */
	private static TransferOut space(byte[] context, int contextLen)
	{
		clearCandidates();
		String word = lastWord(context, contextLen);
		byte[][] shortcut = word.isEmpty() ? null : shortcuts.get(key(bytes(word)));
		if(shortcut != null)
		{
			banner(CommonData.shortcutsEnabled ? MSG_SHORTCUT : MSG_SHORTCUTS_OFF, shortcut[0]);
		}
		TransferOut out = state();
		out.outKeyCode = KEY_SPACE;
		if(shortcut != null && CommonData.shortcutsEnabled)
		{
			out.outDelLastLetters = word.length();
			out.outTextToInsert = shortcut[1];
		}
		return out;
	}

	/** The add-word key adds the word before the cursor to the dictionary. */
	private static TransferOut addWord(String word)
	{
		ArrayList<String> words = dictionaries.get(language);
		word = word.toLowerCase();
		if(word.isEmpty() || words == null)
		{
			banner(MSG_NO_WORD, null);
		}
		else if(words.contains(word))
		{
			banner(MSG_WORD_KNOWN, bytes(word));
		}
		else
		{
			words.add(word);
			changedDictionaries.add(language);
			SlideITIME.notifyChange(4);
			banner(MSG_WORD_ADDED, bytes(word));
		}
		return state();
	}

	/**
	 * Key codes: 9 shift, 20 mode, 24 closing the keyboard, 98 ends the candidates and the banner,
	 * 99 hands over the text before the cursor as context, 13 the replayed enter of a send field;
	 * any other code acts as the key of that type when it goes down.
	 */
	public static TransferOut callEngine(boolean down, int keyCode, byte[] code2, int a, int b, byte[] data, int dataLen,
			boolean c, boolean d)
	{
		switch(keyCode)
		{
			case 98:
				clearCandidates();
				banner(0, null);
				return state();
			case 24:
				clearCandidates();
				shift = false;
				keyboardLayout = 0;
				smileys = false;
				return state();
			case 13:
			{
				TransferOut out = state();
				out.outKeyCode = down ? KEY_SEND_ENTER : 0;
				return out;
			}
			case 25:
			case 99:
				return state();
		}
		return down ? key(keyCode, null, 0) : state();
	}
}
