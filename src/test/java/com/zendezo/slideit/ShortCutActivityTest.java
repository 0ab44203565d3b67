/*
 * Checks the shortcut list screen against what ShortCutHelper stores. Each test starts from an
 * empty store, fills it directly or through the screen's add dialog, and reads rows back by asking
 * the list adapter for fresh row views. The add, delete and row helpers are package-level so
 * PreferencesTest drives the same screen the same way.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.zendezo.slideit.shortcut.ShortCutHelper;
import com.zendezo.slideit.view.ViewShortCutItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

	@Before
	public void noShortcuts() {
		// Every saved shortcut is removed before each test so list counts start at zero; a null
		// cursor means there is nothing to remove, and column 1 holds the value remove takes.
		Cursor saved = new ShortCutHelper().listShortCuts();
		while (saved != null && saved.moveToNext()) {
			ShortCutHelper.remove(saved.getString(1));
		}
	}

	static ViewShortCutItem row(ShortCutActivity screen, int position) {
		ListView list = screen.getListView();
		// Passing no view to reuse makes the adapter build a new row holding exactly what it would
		// show at that position.
		return (ViewShortCutItem) list.getAdapter().getView(position, null, list);
	}

	/** Opens the add dialog, types the shortcut and its text, and taps OK or cancel. */
	static AlertDialog add(ShortCutActivity screen, String shortcut, String text, int button) {
		screen.findViewById(R.id.shortcut_add_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.shortcut_edit_name);
		name.append(shortcut);
		((EditText) dialog.findViewById(R.id.shortcut_edit_text)).append(text);
		dialog.findViewById(button).performClick();
		// Runs the work posted by the button, so the alert and the list checked afterwards are up
		// to date.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Taps the shortcut in the list and confirms its deletion. */
	static void delete(ShortCutActivity screen, int position) {
		// The click passes the row view, its position and position + 1 as its id, then confirms
		// with the positive button of the dialog it opens.
		screen.getListView().performItemClick(row(screen, position), position, position + 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String alert() {
		// The add path reports both success and refusal through an alert, so its message tells
		// which happened.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listsTheSavedShortcutsWithTheirText() {
		ShortCutHelper.add("OMW", "on my way");
		ShortCutHelper.add("BRB", "be right back");
		ShortCutHelper.add("TAXI", "cab for $5 or $6");
		ShortCutActivity screen = Robolectric.buildActivity(ShortCutActivity.class).setup().get();

		assertEquals(3, screen.getListView().getAdapter().getCount());
		// Added as OMW, BRB, TAXI but listed BRB, OMW, TAXI: rows are in alphabetical order of the
		// shortcut, and the dollar signs in the text come back unchanged.
		assertEquals("BRB", row(screen, 0).shortcutView.getText().toString());
		assertEquals("be right back", row(screen, 0).textView.getText().toString());
		assertEquals("OMW", row(screen, 1).shortcutView.getText().toString());
		assertEquals("cab for $5 or $6", row(screen, 2).textView.getText().toString());
	}

	@Test
	public void addsWithOkRefusesAnIllegalOrEmptyShortcutAndCancels() {
		ShortCutActivity screen = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		// With nothing stored the screen has no list adapter yet.
		assertNull(screen.getListAdapter());

		// OK with a valid name closes the dialog, stores the name upper-cased and shows the
		// success alert; an empty name or one with a space keeps the dialog open with the refusal
		// alert.
		AlertDialog dialog = add(screen, "ty", "thank you", R.id.shortcut_ok_button);
		assertFalse(dialog.isShowing());
		assertEquals(screen.getString(R.string.alert_shortcut_add), alert());
		assertEquals("TY", row(screen, 0).shortcutView.getText().toString());

		dialog = add(screen, "", "nothing", R.id.shortcut_ok_button);
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.alert_illegal_addshortcut), alert());
		dialog = add(screen, "A B", "two words", R.id.shortcut_ok_button);
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.alert_illegal_addshortcut), alert());

		// Cancel closes the dialog without adding, so only TY remains.
		dialog = add(screen, "CU", "see you", R.id.shortcut_cancel_button);
		assertFalse(dialog.isShowing());
		assertEquals(1, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void deletesTheTappedShortcut() {
		ShortCutHelper.add("BRB", "be right back");
		ShortCutHelper.add("TY", "thank you");
		ShortCutActivity screen = Robolectric.buildActivity(ShortCutActivity.class).setup().get();

		delete(screen, 0);
		assertEquals(1, screen.getListView().getAdapter().getCount());
		assertEquals("TY", row(screen, 0).shortcutView.getText().toString());
		// The deletion reaches the store, not only the list.
		assertEquals(1, new ShortCutHelper().listShortCuts().getCount());
	}
}
