/*
 * Lists shortcuts from ShortCutHelper's cursor and rebuilds the adapter after each change. The add
 * dialog wires its name field to AutoCapitalizeWatcher and its buttons to AddShortcutListener and
 * DismissDialogListener, both given the activity. Tapping a row asks for confirmation, then
 * removes the shortcut by its text. When the engine has no language yet, the saved languages are
 * applied before the first listing.
 */
package com.zendezo.slideit;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.shortcut.ShortCutHelper;
import com.zendezo.slideit.text.LanguageSwitcher;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.view.ViewShortCutItem;

/**
 * The shortcut screen: lists the saved shortcuts, adds one through the add dialog, and deletes
 * the one tapped.
 */
public final class ShortCutActivity extends ListActivity {
	/**
	 * One helper per screen, used for listing; remove is static and does not go through it.
	 */
	private final ShortCutHelper helper = new ShortCutHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);
		findViewById(R.id.shortcut_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		// Until the keyboard starts input in this process, the engine has no language and no shortcuts.
		if (JNIEngine.getLanguage() == null) {
			AppPreferences settings = AppPreferences.getInstance(this);
			LanguageSwitcher.applyLanguage(settings.languageFirst, settings.languageSecond, RuntimeSettings.languageMode);
		}
		refreshList();
	}

	/**
	 * Package-private so listener classes in this package can call it; -1, null and false are
	 * passed to showAlertDialog unchanged.
	 */
	final void showAlert(String shortcut, int stringResId) {
		SlideITUtil.showAlertDialog(this, shortcut, getString(stringResId), -1, null, false);
	}

	final void refreshList() {
		Cursor cursor = helper.listShortCuts();
		// A null cursor clears the list instead of keeping the old adapter.
		setListAdapter(cursor == null ? null : new ShortCutCursorAdapter(this, this, cursor));
	}

	private void showAddDialog() {
		// Inflated without a parent because the dialog takes the view.
		View view = getLayoutInflater().inflate(R.layout.dialog_addshortcut, null);
		EditText name = (EditText) view.findViewById(R.id.shortcut_edit_name);
		EditText text = (EditText) view.findViewById(R.id.shortcut_edit_text);
		name.addTextChangedListener(new AutoCapitalizeWatcher(this));
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.shortcut_add)
				.setView(view).create();
		view.findViewById(R.id.shortcut_ok_button).setOnClickListener(
				new AddShortcutListener(this, name, text, dialog));
		view.findViewById(R.id.shortcut_cancel_button).setOnClickListener(
				new DismissDialogListener(this, dialog));
		dialog.show();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The cast requires every row view to be a ViewShortCutItem.
		final ViewShortCutItem item = (ViewShortCutItem) view;
		new AlertDialog.Builder(this).setTitle(item.shortcutView.getText())
				.setMessage(item.textView.getText())
				.setPositiveButton(R.string.shortcut_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal is keyed by the shortcut text shown in the row, and the list is
						// queried again afterwards.
						ShortCutHelper.remove(item.shortcutView.getText().toString());
						refreshList();
					}
				})
				.setNegativeButton(R.string.alert_button_cancel, null).show();
	}
}
