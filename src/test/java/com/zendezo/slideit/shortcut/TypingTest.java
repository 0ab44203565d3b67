/*
 * Drives the SlideIT input method end to end under Robolectric, on a 360 by 640 dp portrait xhdpi
 * configuration with native graphics. Each test builds a Keyboard helper around an input method
 * and a text field. It then taps, holds, slides or touches keys and checks the field's text and
 * cursor, the clipboard, values read from the view's private fields, preferences and the
 * dictionary files written on hiding. Keys are found by key type through key, letters through
 * letter and symbols by index through symbol, while idle lets posted work and timed events such as
 * long presses run.
 */
package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.dataobject.QWSecondChoiceList;
import com.zendezo.slideit.dataobject.RectArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class TypingTest {
	/**
	 * Key types by which Keyboard.key finds a key; the tests pass 1 as its first argument only
	 * while the layout opened by SYMBOLS is shown, and 0 for keys of the letter layout.
	 */
	private static final int SHIFT = 9, SPACE = 4, DELETE = 3, ENTER = 5, MODE = 20, SYMBOLS = 25, LANGUAGE = 39,
			ADD_WORD = 6, ABC = 24, PAGE = 43, SMILEYS = 13, COMMA = 14, CUT = 44, COPY = 45, PASTE = 46;

	@Test
	public void tapCommitsLetterShiftAndCapsLockUpperCaseIt() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.type("hi");
		// A tap on shift upper-cases only the next letter, so "yo" comes out as "Yo".
		kb.tap(kb.key(0, SHIFT));
		kb.type("yo");
		kb.longPress(kb.key(0, SHIFT));
		kb.type("ok");
		// After the long press locked caps, both letters of "ok" came out upper case; this tap
		// ends the lock, so "a" stays lower case: "hi" + "Yo" + "OK" + "a" gives "hiYoOKa".
		kb.tap(kb.key(0, SHIFT));
		kb.type("a");
		assertEquals("hiYoOKa", kb.text());
	}

	@Test
	public void slideCommitsDictionaryWordAndCandidateReplacesIt() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.type("oh");
		// The field ends in a word, so the slide's word arrives with a space before it: "oh two".
		kb.slide("two");
		assertEquals("oh two", kb.text());
		QWSecondChoiceList words = (QWSecondChoiceList) kb.viewField("solutions");
		assertEquals("two", words.getWord(0));
		// At least two candidates are needed, since the second candidate's rectangle is tapped
		// next.
		assertTrue(words.num_of_words > 1);
		Rect second = ((Rect[]) kb.viewField("wordRects"))[1];
		// Tapping the centre of the second candidate's rectangle puts that word in place of "two".
		kb.tap(new Point(second.centerX(), second.centerY()));
		assertEquals("oh " + words.getWord(1), kb.text());
		String chosen = kb.text();
		// Hiding the input view keeps the chosen text but drops the candidate list.
		kb.ime.onFinishInputView(false);
		assertEquals(chosen, kb.text());
		assertNull(kb.viewField("solutions"));
		// Once the cursor has moved, a candidate no longer stands for the word before it.
		kb.slide("two");
		kb.field.setSelection(0);
		// The rectangle kept from the earlier list is tapped again; the text must stay as the
		// slide left it.
		kb.tap(new Point(second.centerX(), second.centerY()));
		assertEquals(chosen + " two", kb.text());
	}

	@Test
	public void slideThatFitsNoWordCommitsNothingAndSaysSoUntilTheKeyboardHides() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.type("ok");
		// Two trailing spaces: comparing with "ok  " afterwards shows that the failed slide added
		// nothing, not even a separating space.
		kb.tap(kb.key(0, SPACE));
		kb.tap(kb.key(0, SPACE));
		kb.slide("qxq");
		assertEquals("ok  ", kb.text());
		// While the keyboard stays up, the banner shows the app's banner_message_2 string.
		assertEquals(kb.ime.getString(com.zendezo.slideit.R.string.banner_message_2), kb.viewField("bannerText"));
		// Hidden and shown again, the keyboard types nothing and the banner has ended.
		for (int round = 0; round < 2; round++) {
			kb.ime.onFinishInputView(false);
			kb.start();
		}
		assertEquals("ok  ", kb.text());
		assertEquals("", kb.viewField("bannerText"));
	}

	@Test
	public void editKeysActOnTheField() throws Exception {
		// SEARCH is the field's editor action, so the single-line enter below must report it to
		// the listener.
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_SEARCH);
		ArrayList<Integer> actions = new ArrayList<Integer>();
		kb.field.setOnEditorActionListener((v, action, event) -> actions.add(action));
		kb.type("abcdefgh");
		kb.tap(kb.key(0, SPACE));
		assertEquals("abcdefgh ", kb.text());
		// Held for 900 ms, delete repeats a number of times that depends on timing. The check
		// therefore accepts any prefix of "abcdefgh" shorter than 8: the space and at least one
		// letter are gone.
		kb.hold(kb.key(0, DELETE), 900);
		assertTrue(kb.text(), kb.text().length() < 8 && "abcdefgh".startsWith(kb.text()));
		// A multi-line field asks for no enter action: enter starts a new line there.
		kb.tap(kb.key(0, ENTER));
		assertTrue(kb.text().endsWith("\n") && actions.isEmpty() && kb.field.hasFocus());
		// The field becomes single-line and start binds the keyboard to it again, so enter now
		// sends the SEARCH action instead of a new line.
		kb.field.setSingleLine();
		kb.start();
		kb.tap(kb.key(0, ENTER));
		assertEquals(actions.toString(), EditorInfo.IME_ACTION_SEARCH, (int) actions.get(0));
		// With enterMode set to 1, enter types a new line even in the single-line field.
		AppPreferences.getInstance(kb.ime).enterMode = 1;
		kb.tap(kb.key(0, ENTER));
		assertTrue(kb.text().endsWith("\n"));

		kb.field.setText("abcdef");
		kb.field.setSelection(6);
		// The mode key turns the letters into arrows; a slide from l leftwards to k moves the
		// cursor one place left, from 6 to 5.
		kb.tap(kb.key(0, MODE));
		kb.slide("lk");
		assertEquals(5, kb.field.getSelectionStart());
		// A long press starts selection mode; the slide to the start selects.
		kb.touch(MotionEvent.ACTION_DOWN, kb.letter('l'));
		// A second of idle time lets the long-press delay pass, so the press on l starts selection
		// mode before the move.
		Keyboard.idle(1000);
		kb.touch(MotionEvent.ACTION_MOVE, kb.letter('f'));
		// Lifting on a selects from the cursor at 5 back to the start, so "abcde" is selected.
		kb.touch(MotionEvent.ACTION_UP, kb.letter('a'));
		Keyboard.idle(0);
		// A second tap on the mode key leaves arrow mode.
		kb.tap(kb.key(0, MODE));

		kb.tap(kb.key(0, SYMBOLS));
		// Cut, paste and copy are tapped one after another on the symbol layout without opening it
		// again. Cut leaves "f" and puts "abcde" on the clipboard.
		kb.tap(kb.key(1, CUT));
		assertEquals("f", kb.text());
		ClipboardManager clipboard = (ClipboardManager) kb.ime.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abcde", clipboard.getText().toString());
		// Paste inserts "abcde" at the cursor, which the cut left at the start, giving back
		// "abcdef".
		kb.tap(kb.key(1, PASTE));
		assertEquals("abcdef", kb.text());
		// Copying characters 2 to 4 puts "cd" on the clipboard and leaves the text unchanged.
		kb.field.setSelection(2, 4);
		kb.tap(kb.key(1, COPY));
		assertEquals("cd", clipboard.getText().toString());
		assertEquals("abcdef", kb.text());
	}

	/** The input method as Android hosts it, counting the requests to hide its window. */
	public static class HidingIME extends SlideITIME {
		/**
		 * How often requestHideSelf was called; the resize test expects exactly one call, made by
		 * the close mark.
		 */
		int hideRequests;

		@Override
		public void requestHideSelf(int flags) {
			hideRequests++;
			super.requestHideSelf(flags);
		}
	}

	/**
	 * A long press on the add-word key opens the banner's resize popup: dragging it stores the
	 * keyboard's height within its bounds, and its close mark hides the keyboard.
	 */
	@Test
	public void resizePopupStoresTheDraggedHeightAndItsCloseMarkHidesTheKeyboard() throws Exception {
		// Keyboard builds its input method from HidingIME, so the hide request of the close mark
		// can be counted.
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE, "non", HidingIME.class);
		int height = kb.view.getMeasuredHeight();
		kb.longPress(kb.key(0, ADD_WORD));
		PopupWindow popup = (PopupWindow) kb.viewField("bannerPopup");
		assertTrue(popup.isShowing());
		View marks = popup.getContentView();

		// Dragging the marks from y 100 up to 70 raises the keyboard by 30 pixels. The stored
		// portrait height becomes larger than 1, and the next measure comes within 5 of the old
		// height plus 30.
		drag(marks, 100, 70);
		assertTrue(kb.ime.getSharedPreferences("prefslideit", 0)
				.getFloat(kb.ime.getString(com.zendezo.slideit.R.string.pref_kbdheightportrait_key), 0) > 1);
		// measure(0, 0) makes the view measure itself again with the stored height.
		kb.view.measure(0, 0);
		int higher = kb.view.getMeasuredHeight();
		assertEquals(height + 30, higher, 5);
		// Past three fifths of the screen's height: nothing changes.
		drag(marks, 700, 100);
		kb.view.measure(0, 0);
		assertEquals(higher, kb.view.getMeasuredHeight());

		// A press and release 5 pixels above the popup's bottom edge, with no movement, hits the
		// close mark: the popup closes and one hide request is made.
		drag(marks, popup.getHeight() - 5, popup.getHeight() - 5);
		assertTrue(!popup.isShowing());
		assertEquals(1, ((HidingIME) kb.ime).hideRequests);
	}

	/**
	 * Sends one down, one move and one up event at x = 5, 10 ms apart and with the same down time,
	 * so the whole drag from fromY to toY arrives as a single move.
	 */
	private static void drag(View marks, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		marks.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		marks.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
		marks.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	@Test
	public void symbolPagesSmileysAndLongPressCommitTheirText() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.tap(kb.key(0, SYMBOLS));
		// Held, a symbol is typed once: the letter key under it after the symbol layout closes
		// gives no long-press symbol.
		kb.longPress(kb.symbol(10));
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, PAGE));
		kb.tap(kb.symbol(10));
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, SMILEYS));
		kb.tap(kb.symbol(0));
		// Held on the smileys, the comma stays; their page key leaves them for the symbols.
		kb.longPress(kb.key(1, COMMA));
		kb.tap(kb.key(1, PAGE));
		kb.tap(kb.symbol(0));
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, ABC));
		kb.longPress(kb.letter('q'));
		// "@" comes from the held symbol 10, "_" from symbol 10 after the page key, ":-)" from the
		// first smiley, "," from the held comma, "1" from symbol 0 and the last "1" from the held
		// q.
		assertEquals("@_:-),11", kb.text());
		// The third page's direction keys move the cursor.
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, PAGE));
		kb.tap(kb.key(1, PAGE));
		// Two page taps reach the third page, whose symbol 22 is a direction key: the text stays
		// "@_:-),11" and the cursor moves from the end, 8, one place left to 7.
		kb.tap(kb.symbol(22));
		assertEquals("@_:-),11", kb.text());
		assertEquals(7, kb.field.getSelectionStart());
	}

	@Test
	public void languageKeySwitchesToSecondLanguageRightToLeft() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE, "heb");
		// The add-word key's position is kept from before the switch, so the right-to-left layout
		// can be compared with it.
		RectArea addWord = kb.layout().getKey(0, ADD_WORD);
		kb.tap(kb.key(0, LANGUAGE));
		// The switch shows a ProgressDialog while the second language loads; 400 ms of idle time
		// lets it finish and close.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		Keyboard.idle(400);
		assertTrue(!loading.isShowing());
		assertEquals("Hebrew", kb.viewField("bannerText"));
		assertEquals(true, kb.viewField("hebrew"));
		// In the right-to-left layout the add-word key sits further right than before.
		assertTrue(kb.layout().getKey(0, ADD_WORD).left > addWord.left);
		// The Hebrew letters are typed in logical order and reach the field in that order.
		kb.type("\u05e9\u05dc\u05d5\u05dd");
		assertEquals("\u05e9\u05dc\u05d5\u05dd", kb.text());
	}

	@Test
	public void arabicIsRightToLeftAndItsLamAlefKeyTypesTwoLetters() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE, "arb");
		kb.tap(kb.key(0, LANGUAGE));
		Keyboard.idle(400);
		assertEquals(true, kb.viewField("rightToLeft"));
		// Three characters are typed but four reach the field: the key typed for U+0192 commits
		// two letters, lam (U+0644) and alef (U+0627).
		kb.type("\u0633\u0192\u0645");
		assertEquals("\u0633\u0644\u0627\u0645", kb.text());
	}

	@Test
	public void addWordKeyAddsTheWordAndBannerSaysSoAndHidingSavesEachLanguage() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE, "heb");
		kb.type("zork");
		// "zork" is the word before the cursor. The first tap adds it, and the second finds it
		// already in the dictionary.
		kb.tap(kb.key(0, ADD_WORD));
		assertEquals("\"zork\" added to the dictionary", kb.viewField("bannerText"));
		kb.tap(kb.key(0, ADD_WORD));
		assertEquals("\"zork\" is already in the dictionary", kb.viewField("bannerText"));
		// Once added, the word can be slid: the slide after "zork" yields "zork" again, with a
		// separating space.
		kb.slide("zork");
		assertNotEquals(-1, kb.text().indexOf("zork zork"));
		kb.tap(kb.key(0, SPACE));
		kb.tap(kb.key(0, LANGUAGE));
		Keyboard.idle(400);
		kb.type("\u05d2\u05d3");
		kb.tap(kb.key(0, ADD_WORD));
		// Hiding the view and running the queued work writes both dictionaries, not only the one
		// of the current language. Each is written in its own charset: windows-1252 for the
		// English file and windows-1255 for the Hebrew one.
		kb.ime.onFinishInputView(false);
		Keyboard.idle(0);
		File saved = kb.ime.getDir("databases", Context.MODE_PRIVATE);
		assertTrue(Files.readAllLines(new File(saved, "eng_ver2.dat").toPath(), Charset.forName("windows-1252")).contains("zork"));
		assertTrue(Files.readAllLines(new File(saved, "heb_ver2.dat").toPath(), Charset.forName("windows-1255"))
				.contains("\u05d2\u05d3"));
	}
}
