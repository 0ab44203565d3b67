/*
 * Drives the keyboard's settings key on a small hdpi portrait screen, edits three settings in the
 * Preferences screen it opens, and restarts input. It then checks that the keyboard is taller,
 * draws the space key in a different colour, and types in the newly chosen first language. Native
 * graphics mode lets the drawn pixels be read back.
 */
package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.Preferences;
import com.zendezo.slideit.PreferencesTest;
import com.zendezo.slideit.R;
import com.zendezo.slideit.dataobject.RectArea;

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
	/**
	 * Key type codes passed to Keyboard.key; OPTIONS is looked up on row 1 of the layout that
	 * SYMBOLS switches to.
	 */
	private static final int SPACE = 4, SYMBOLS = 25, OPTIONS = 48;

	@Test
	public void theSettingsKeyOpensTheScreenAndTheKeyboardFollowsItsChangesOnTheNextStart() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		// Baselines taken before any setting changes.
		int height = kb.view.getMeasuredHeight();
		int colour = spaceKeyColour(kb);
		kb.tap(kb.key(0, SYMBOLS));
		kb.tap(kb.key(1, OPTIONS));
		Intent opened = shadowOf(kb.ime).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), opened.getComponent().getClassName());

		// Builds the screen from the very intent the keyboard started.
		ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class, opened).setup();
		PreferencesTest.choose(screen.get(), R.string.pref_languagefirst_key, "heb");
		PreferencesTest.choose(screen.get(), R.string.pref_kbdheightportrait_key, "1.3");
		PreferencesTest.choose(screen.get(), R.string.pref_kbdtheme_key, "Theme/Clasic/ThemeProperties.xml");
		// Destroying the screen ends it before the keyboard restarts input.
		screen.pause().stop().destroy();
		// The changes are only checked after input finishes and starts again.
		kb.ime.onFinishInputView(true);
		kb.start();

		assertTrue(kb.view.getMeasuredHeight() > height);
		// The classic theme's key colour, drawn where the default theme drew its own.
		assertNotEquals(colour, spaceKeyColour(kb));
		assertEquals(Color.parseColor("#BCAAA4"), spaceKeyColour(kb));
		// letter() must find these keys on the layout for the first language now chosen, "heb".
		kb.type("\u05e9\u05dc\u05d5\u05dd");
		assertEquals("\u05e9\u05dc\u05d5\u05dd", kb.text());
	}

	/** The colour the keyboard draws a little inside the space key's left edge. */
	private static int spaceKeyColour(Keyboard kb) throws Exception {
		// Draws the whole keyboard view into an ARGB bitmap so single pixels can be read.
		Bitmap picture = Bitmap.createBitmap(kb.view.getWidth(), kb.view.getHeight(), Bitmap.Config.ARGB_8888);
		kb.view.draw(new Canvas(picture));
		RectArea space = kb.layout().getKey(0, SPACE);
		// Six pixels in from the left edge, at half the key's height.
		return picture.getPixel(space.left + 6, (space.top + space.bottom) / 2);
	}
}
