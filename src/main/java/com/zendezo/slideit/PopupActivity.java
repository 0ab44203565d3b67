/*
 * Shows the dictionary popup in an untitled window and passes the activity to PopupCloseListener
 * so the button can close it.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The dictionary update popup: tells that a language pack updated a dictionary the keyboard uses.
 * Its button closes it through PopupCloseListener.
 */
public class PopupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_dictionary);
		findViewById(R.id.popup_close).setOnClickListener(new PopupCloseListener(this));
	}
}
