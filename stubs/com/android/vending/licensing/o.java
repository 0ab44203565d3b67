package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the policy of Google's licensing library: the checker (t) answers the callback
 * it is given by itself, so the policy keeps nothing.
 */
public class o {

	public o(Context context, f obfuscator) {
	}

	public void a(q callback) {
	}
}
