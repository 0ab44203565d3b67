/*
 * Pairs one character byte with the rectangle it occupies, and formats both as a single text line.
 */
package com.zendezo.slideit.dataobject;

import android.graphics.Rect;

/**
 * Character bounds data object
 * 
 */
public final class CharBounds {
	public Rect bounds;
	public byte character = 0;

	public CharBounds(Rect bounds, byte character) {
		this.bounds = bounds;
		this.character = character;
	}
	
	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("mChar=");
		b.append(character);
		b.append("mRect [");
		// Edges print in top, left, right, bottom order, and bounds must be non-null here.
		b.append(bounds.top);
		b.append(", ");
		b.append(bounds.left);
		b.append(", ");
		b.append(bounds.right);
		b.append(", ");
		b.append(bounds.bottom);
		b.append("]");
		
		return b.toString();
	}
}
