/*
 * Keeps one vertical band and switches its horizontal span between the normal, drag and side
 * ranges stored by setRange; the apply methods move only left and right.
 */
package com.zendezo.slideit.dataobject;

import android.graphics.Point;

public final class SlideRangeArea extends RectArea {
	
	private int normalEnd = 0;
	private int normalStart = 0;
	private int dragEnd = 0;
	private int dragStart = 0;
	private int sideEnd = 0;
	private int sideStart = 0;

	public SlideRangeArea(Point origin, int width, int height, int theme,
			int icon, Point offset, boolean enabled) {
		// Always passes theme 40, no icon (-1) and enabled false to the superclass.
		super(origin, width, height, 40, -1, offset, false);
	}

	public final void applyNormal() {
		setHorizontal(normalStart, normalEnd);
	}

	/**
	 * Stores three horizontal spans. With RTL the drag and side spans start at normalStart;
	 * otherwise they end at normalEnd.
	 */
	public final void setRange(int normalEnd, int normalStart, int top,
			int bottom, int dragEdge, int sideEdge, boolean isRTL) {
		
		// Without RTL, normalStart 0, normalEnd 100, dragEdge 60 and sideEdge 80 give a drag span
		// of 60..100 and a side span of 80..100. The closing applyNormal leaves the bounds at
		// 0..100.
		this.normalEnd = normalEnd;
		this.normalStart = normalStart;
		this.top = top;
		this.bottom = bottom;
		
		
		if (isRTL) {
			dragEnd = dragEdge;
			dragStart = normalStart;
			
			sideEnd = sideEdge;
			sideStart = normalStart;
		} else {
			dragEnd = normalEnd;
			dragStart = dragEdge;
			sideEnd = normalEnd;
			sideStart = sideEdge;
		}
		
		
		applyNormal();
	}

	public final void applyDrag() {
		setHorizontal(dragStart, dragEnd);
	}

	public final void applySide() {
		setHorizontal(sideStart, sideEnd);
	}

}
