/*
 * Checks that a shortcut added through ShortCutHelper expands when its text is followed by space,
 * and still does on a keyboard built after newProcess has cleared static state.
 */
package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ShortCutTypingTest {
	private static final int SPACE = 4;

	@Test
	public void savedShortcutExpandsOnSpaceAndSurvivesARestart() throws Exception {
		// The very first field of a fresh start gets the stored shortcut setting.
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		// add returns a positive number when it succeeds; the shortcuts are upper case but typed
		// in lower case below, so matching ignores case.
		assertTrue(ShortCutHelper.add("BRB", "be right back") > 0);
		assertTrue(ShortCutHelper.add("TY", "thank you") > 0);
		kb.type("ok");
		kb.tap(kb.key(0, SPACE));
		kb.type("brb");
		kb.tap(kb.key(0, SPACE));
		// The expansion keeps the space that triggered it.
		assertEquals("ok be right back ", kb.text());
		kb.ime.onFinishInputView(true);
		Keyboard.idle(0);

		// A new Keyboard runs newProcess first, so "ty" still expanding shows the shortcuts were
		// kept outside static memory.
		Keyboard restarted = new Keyboard(EditorInfo.IME_ACTION_NONE);
		restarted.type("ty");
		restarted.tap(restarted.key(0, SPACE));
		assertEquals("thank you ", restarted.text());
	}
}
