/*
 * A row layout that, once inflated, finds its two text views by id and keeps them in public
 * fields. Both fields stay null until onFinishInflate has run.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * A row of the shortcut list: the shortcut and its text.
 */
public final class ViewShortCutItem extends LinearLayout {
	public TextView shortcutView = null;
	public TextView textView = null;

	public ViewShortCutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		shortcutView = (TextView) findViewById(R.id.shortcut_item_name);
		textView = (TextView) findViewById(R.id.shortcut_item_text);
	}
}
