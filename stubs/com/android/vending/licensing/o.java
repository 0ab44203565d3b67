package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the policy of Google's licensing library: keeps the callback.
 */
public class o {
	q callback;

	public o(Context context, f obfuscator) {
	}

	public void a(q callback) {
		this.callback = callback;
	}
}
