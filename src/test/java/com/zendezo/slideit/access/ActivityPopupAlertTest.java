/*
 * Checks the generic popup activity that SlideITUtil starts: the test calls a start method, takes
 * the intent Android recorded, builds ActivityPopupAlert from it and reads which texts are
 * visible. A title and message are shown in a window sized from the given fractions, and an empty
 * title is hidden.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendezo.slideit.R;
import com.zendezo.slideit.text.SlideITUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPopupAlertTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the popup the code asked Android to start. */
	private Activity open() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPopupAlert.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityPopupAlert.class, started).setup().get();
	}

	/** The text a view shows, null when it is hidden. */
	private static String shown(Activity popup, int id) {
		TextView view = popup.findViewById(id);
		// Returning null for a hidden view lets the test tell a hidden title from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void showsTitleAndMessageAtGivenSizeAndClosesFromButton() {
		SlideITUtil.startPopupActivity(app, 0, "Update", "A new version is ready", 0.5f, 0.4f, true);
		Activity popup = open();
		assertEquals("Update", shown(popup, R.id.popup_title));
		assertEquals("A new version is ready", shown(popup, R.id.popup_message));
		// The 0.5 width fraction makes the window half the display width in pixels.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2, popup.getWindow().getAttributes().width);
		popup.findViewById(R.id.popup_close).performClick();
		assertTrue(popup.isFinishing());

		// The empty title passed here must leave the title view hidden.
		SlideITUtil.showPopupAlert(app, -1, "", "Saved");
		popup = open();
		assertNull(shown(popup, R.id.popup_title));
		assertEquals("Saved", shown(popup, R.id.popup_message));
	}
}
