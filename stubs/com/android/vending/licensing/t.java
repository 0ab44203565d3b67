package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the checker of Google's licensing library, whose market service cannot be had:
 * the check always answers "not licensed".
 */
public class t {
	public t(Context context, o policy, String publicKey) {
	}

	/** Checks the licence: the answer is always "not licensed". */
	public void a(q callback) {
		callback.b();
	}

	/** Ends the checker; there is nothing to release. */
	public void a() {
	}
}
