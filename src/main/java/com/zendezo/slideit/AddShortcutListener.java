/*
 * Handles the OK button of the add-shortcut dialog: it reads the shortcut and message fields,
 * passes them to ShortCutHelper.add, and then tells the user the result through
 * ShortCutActivity.showAlert. The dialog closes and the list refreshes only when the add returns a
 * positive id.
 */
package com.zendezo.slideit;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zendezo.slideit.preference.AppPreferences;
import com.zendezo.slideit.shortcut.ShortCutHelper;

/**
 * Listener for OK button click in addshortcut dialog.
 */
final class AddShortcutListener implements View.OnClickListener{
	private ShortCutActivity activity = null;
	private EditText quickeditShortcut = null;
	private EditText quickeditMessage = null;
	private AlertDialog dialog = null;
	
	AddShortcutListener(ShortCutActivity act, EditText shortcut, EditText message, AlertDialog addDialog) {
		activity = act;
		quickeditShortcut = shortcut;
		quickeditMessage = message;
		dialog = addDialog;
	}
	
	@Override
	public synchronized final void onClick(View v) {
		if (quickeditShortcut == null || quickeditMessage == null)
			return;
		String shortcut = quickeditShortcut.getText().toString();
		String message = quickeditMessage.getText().toString();
		
		try {
			int id = -1;
			
			// The flag is raised only for the duration of the add, and the finally block always
			// clears it, even when add throws.
			AppPreferences.addingShortcut = true;
			
			id = ShortCutHelper.add(shortcut, message);
			// Only a positive id counts as success. On zero or a negative id the dialog stays
			// open, so the user can correct the input.
			if (id > 0) {
				dialog.dismiss();
				activity.showAlert(shortcut, R.string.alert_shortcut_add);
				//Refresh list
				activity.refreshList();
			} else {
				activity.showAlert(shortcut, R.string.alert_illegal_addshortcut);
			}
			
		}catch(Exception ex) {
			Log.e("AddShortcutListener", "Failed adding shortcut " + ex.getMessage());
			activity.showAlert(shortcut, R.string.alert_illegal_addshortcut);
		}finally {
			AppPreferences.addingShortcut = false;
		}
	}
}
