package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.Preferences;
import com.zendezo.slideit.PreferencesTest;
import com.zendezo.slideit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h480dp-port-hdpi")
public class SettingsOnKeyboardTest {
	private static final int SYMBOLS = 25, OPTIONS = 48;

	@Test
	public void theSettingsKeyOpensTheScreenAndTheKeyboardFollowsItsChangesOnTheNextStart() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		int height = kb.view.getMeasuredHeight();
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, OPTIONS));
		Intent opened = shadowOf(kb.ime).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), opened.getComponent().getClassName());

		ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class, opened).setup();
		PreferencesTest.choose(screen.get(), R.string.pref_languagefirst_key, "heb");
		PreferencesTest.choose(screen.get(), R.string.pref_kbdheightportrait_key, "1.3");
		screen.pause().stop().destroy();
		kb.ime.onFinishInputView(true);
		kb.start();

		assertTrue(kb.view.getMeasuredHeight() > height);
		kb.type("\u05e9\u05dc\u05d5\u05dd");
		assertEquals("\u05e9\u05dc\u05d5\u05dd", kb.text());
	}
}
