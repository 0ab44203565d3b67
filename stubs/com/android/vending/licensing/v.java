package com.android.vending.licensing;

/**
 * Stand-in for the result type that Google's licensing library hands to q.a(v); callers only
 * pass it on.
 */
public class v {
}
