package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class TypingTest {
	@Test
	public void tapCommitsLetterShiftAndCapsLockUpperCaseIt() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.type("hi");
		kb.tap(kb.key(0, 9));
		kb.type("yo");
		kb.longPress(kb.key(0, 9));
		kb.type("ok");
		assertEquals("hiYoOK", kb.text());
	}
}
