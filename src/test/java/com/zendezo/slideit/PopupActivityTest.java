/*
 * Checks that a dictionary-change flag raised before the keyboard starts is consumed when input
 * starts and becomes a popup activity. The test sets flag 2, starts the input method in a focused
 * field and runs the main looper so posted work happens. It then finds the started PopupActivity,
 * builds it from that intent, and checks its message and close button.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupActivityTest {

	@Test
	public void keyboardShowsDictionaryUpdatePopupAfterReplacedDictionary() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(app);
		app.setContentView(field);
		field.requestFocus();
		SlideITIME.notifyChange(2); // as LanguagePackInstall does after replacing a dictionary in use
		SlideITIMETest.startInput(field);
		ShadowLooper.idleMainLooper();

		assertFalse(SlideITIME.hasFlag(2));
		Intent started;
		// Other activities may be started first, so intents are taken off the queue until one
		// names PopupActivity.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!started.getComponent().getClassName().equals(PopupActivity.class.getName()));
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();
		String text = shadowOf((android.view.View) popup.findViewById(android.R.id.content)).innerText();
		assertTrue(text.contains(popup.getString(R.string.popup_dictionary_msg)));
		popup.findViewById(R.id.popup_close).performClick();
		assertTrue(popup.isFinishing());
	}
}
