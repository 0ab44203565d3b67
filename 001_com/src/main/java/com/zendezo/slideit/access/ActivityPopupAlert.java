package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * Shows the layout given in "com.zendezo.slideit.popupview" (viewalert_ecl by default) with its
 * title and message. Width and height, when given, are fractions of the screen. The button
 * popup_close closes the popup.
 */
public class ActivityPopupAlert extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		setContentView(intent.getIntExtra("com.zendezo.slideit.popupview", R.layout.viewalert_ecl));
		setText(R.id.popup_title, intent.getStringExtra("com.zendezo.slideit.popuptitle"));
		setText(R.id.popup_message, intent.getStringExtra("com.zendezo.slideit.popupmsg"));

		float width = intent.getFloatExtra("com.zendezo.slideit.popupwidth", -1.0f);
		float height = intent.getFloatExtra("com.zendezo.slideit.popupheight", -1.0f);
		if (width > 0.0f && height > 0.0f) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			getWindow().setLayout((int) (dm.widthPixels * width), (int) (dm.heightPixels * height));
		}

		View button = findViewById(R.id.popup_close);
		if (button != null)
			button.setOnClickListener(this);
	}

	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
