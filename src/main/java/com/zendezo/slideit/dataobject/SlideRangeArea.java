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
		super(origin, width, height, 40, -1, offset, false);
	}

	public final void applyNormal() {
		setHorizontal(normalStart, normalEnd);
	}

	/**
	 * Stores three horizontal spans. With RTL the drag and side spans start at normalStart2;
	 * otherwise they end at normalEnd2.
	 */
	public final void setRange(int normalEnd2, int normalStart2, int top2,
			int bottom2, int dragEnd2, int sideStart2, boolean isRTL) {
		
		this.normalEnd = normalEnd2;
		this.normalStart = normalStart2;
		this.top = top2;
		this.bottom = bottom2;
		
		
		if (isRTL) {
			dragEnd = dragEnd2;
			dragStart = normalStart2;
			
			sideEnd = sideStart2;
			sideStart = normalStart2;
		} else {
			dragEnd = normalEnd2;
			dragStart = dragEnd2;
			sideEnd = normalEnd2;
			sideStart = sideStart2;
		}
		
		
		// Leaves left/right on the normal span after every range change.
		applyNormal();
	}

	public final void applyDrag() {
		setHorizontal(dragStart, dragEnd);
	}

	public final void applySide() {
		setHorizontal(sideStart, sideEnd);
	}

}
