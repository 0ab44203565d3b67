/*
 * One activity serves several alert layouts, each set up from the launching intent's extras.
 * onCreate inflates the layout, fills whichever title and message views it has, sizes the window
 * and wires the buttons that are present. extraParam carries the pack key from onCreate to
 * onClick.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.PackLangIntentReceiver;
import com.zendezo.slideit.R;

/**
 * Shows the layout given in "com.zendezo.slideit.popupview" (viewalert_ecl by default) with its
 * title and message. Width and height, when given, are fractions of the screen. The button
 * popup_ok, where a layout has one, installs the language pack named in
 * "com.zendezo.slideit.popupextraparam" over the installed one; every button closes the popup.
 */
public class ActivityPopupAlert extends Activity implements View.OnClickListener {
	private String extraParam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The caller chooses the layout id, so every lookup below allows for views the layout does
		// not have.
		setContentView(intent.getIntExtra("com.zendezo.slideit.popupview", R.layout.viewalert_ecl));
		setText(R.id.popup_title, intent.getStringExtra("com.zendezo.slideit.popuptitle"));
		setText(R.id.popup_message, intent.getStringExtra("com.zendezo.slideit.popupmsg"));
		extraParam = intent.getStringExtra("com.zendezo.slideit.popupextraparam");

		// -1 means the extra is absent, and both fractions must be positive. For example, 0.9 and
		// 0.5 on a 1080 by 1920 screen give a 972 by 960 window, while one missing value keeps the
		// layout's own size.
		float width = intent.getFloatExtra("com.zendezo.slideit.popupwidth", -1.0f);
		float height = intent.getFloatExtra("com.zendezo.slideit.popupheight", -1.0f);
		if (width > 0.0f && height > 0.0f) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			getWindow().setLayout((int) (dm.widthPixels * width), (int) (dm.heightPixels * height));
		}

		int[] buttons = { R.id.popup_ok, R.id.popup_close };
		for (int id : buttons) {
			View button = findViewById(id);
			// A layout without one of the buttons simply leaves it unwired.
			if (button != null)
				button.setOnClickListener(this);
		}
	}

	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(text);
			// Null or empty text hides the view, so no blank line is left.
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The OK button installs only when a pack key was passed; otherwise it just closes, like
		// the close button.
		if (v.getId() == R.id.popup_ok && !TextUtils.isEmpty(extraParam)) {
			Intent install = new Intent(this, LanguagePackInstall.class);
			install.setAction("actioninstall");
			install.putExtra("packagekey", extraParam);
			install.putExtra("language.install.alert", true);
			install.putExtra("language.install.replace", true);
			// The install runs outside this activity, which finishes straight after starting it.
			PackLangIntentReceiver.startServiceWithWakeLock(this, install);
		}
		finish();
	}
}
