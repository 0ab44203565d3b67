package com.android.vending.licensing;

/**
 * Stand-in for the result callback of Google's licensing library: a() allows, b() does not
 * allow, a(v) reports an error of the check.
 */
public interface q {
	void a();

	void b();

	void a(v error);
}
