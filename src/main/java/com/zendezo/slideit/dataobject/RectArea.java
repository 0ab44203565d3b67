/*
 * Holds the pixel bounds, theme type, drawable id and layout origin of one rectangular key area,
 * and draws it on a Canvas. The constructors scale the x origin and the width by
 * ScreenMetrics.density. layoutFromOrigin can later rebuild the bounds from that stored origin,
 * optionally scaled and offset. Both draw and drawTheme go through the overridable drawContent.
 * Styles come from resolveTheme, which caches the first non-null KeyStyle per instance.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.theme.DrawableSet;
import com.zendezo.slideit.theme.KeyStyle;
import com.zendezo.slideit.theme.Theme;

/**
 * Base for all simple Key Areas
 * 
 */
public class RectArea {
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
	public int themeType = 0;
	public int drawableId = 0;
	private Point origin = null;
	private Point offset = null;
	public boolean enabled;
	public boolean highlighted = false;
	private boolean autoLayout = true;
	
	public RectArea() {
		super();
	}
	
	public RectArea(Point origin, int width, int height, int theme, int icon,
			Point offset) {
		this(origin, width, height, theme, icon, offset, true);
	}
	
	/**
	 * Only horizontal values are scaled: density 2, origin (10, 5), width 30 and height 40 give
	 * left 20, right 80, top 5 and bottom 45. The stored origin keeps the scaled left, so
	 * layoutFromOrigin does not apply density again.
	 */
	public RectArea(Point origin, int width, int height, int theme, int icon, Point offset, boolean enabled) {
		left = (int)(origin.x * ScreenMetrics.density);
		top = origin.y;
		right = (int)(left + width * ScreenMetrics.density);
		bottom = top + height;
		themeType = theme;
		drawableId = icon;
		
		this.origin = new Point(left, top);
		this.offset = offset;
		this.enabled = enabled;
		
		styleIndex = 0;
		cachedStyle = null;
	}




	public RectArea(Point origin, int width, int height, int theme, int icon, Point offset, boolean enabled, boolean highlighted, boolean autoLayout) {
		this(origin, width, height, theme, icon, offset, enabled);
		this.highlighted = highlighted;
		this.autoLayout = autoLayout;
	}
	
	/**
	 * Copy constructor
	 */
	public RectArea(RectArea other) {
		// cachedStyle is not copied, so the copy looks its style up again on its first
		// resolveTheme; origin and offset are copied into new Points rather than shared.
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.themeType = other.themeType;
		this.drawableId = other.drawableId;
		
		if (other.offset != null) {
			this.offset = new Point(other.offset);
		}
		
		if (other.origin != null) {
			this.origin = new Point(other.origin);
		}
		
		this.enabled = other.enabled;
		this.highlighted = other.highlighted;
		this.autoLayout = other.autoLayout;
		this.styleIndex = other.styleIndex;
	}
	
	
	public int styleIndex = 0;
	private KeyStyle cachedStyle = null;
	/**
	 * Once a style is found it is returned on every call, regardless of the theme argument or
	 * later changes to themeType or styleIndex. A null lookup is not cached, so it is retried on
	 * the next call.
	 */
	public final KeyStyle resolveTheme(Theme theme) {
		
		KeyStyle ret = null;
		if (cachedStyle != null) {
			ret = cachedStyle;
		} else {
			cachedStyle = theme.getKeyStyle(themeType, styleIndex);
			ret = cachedStyle;
		}
		
		return ret;
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void draw(Resources res, Canvas cv, Theme theme) {
		if (res != null) {
			drawContent(res, cv, theme, false);
		}
	}

	/**
	 * Stretches the theme drawable for drawableId over the whole bounds; nothing is drawn when the
	 * theme has no drawable for that id.
	 */
	protected void drawContent(Resources res, Canvas cv, Theme theme, boolean pressed) {
		// Default implementation fill
		Drawable d = theme.getDrawableById(res, drawableId);
		if (d != null) {
			d.setBounds(left, top, right, bottom);
			
			d.draw(cv);
		}
	}
	
	protected final void fillWithTheme(Canvas cv, KeyStyle style) {
		final Paint p = PaintCache.getSolidPaint( (style != null)? style.feedbackColorBackground : 0);
		if (p != null) {
			cv.drawRect(left, top, right, bottom, p);
		}
	}
	
	/**
	 * Uses the resolved style's feedback background colour, then the theme's key button colour,
	 * then 0 when neither is available or the theme is null.
	 */
	protected final void fillBackground(Canvas cv, Theme theme) {
		KeyStyle s = resolveTheme(theme);
		if (s != null) {
			fillWithTheme(cv, s);
		} else {
			int fillColor = 0;
			
			if (theme != null) {
				s = theme.getKeyButton();
				if (s != null) {
					fillColor = s.feedbackColorBackground;
				}
			}
			
			Paint p = PaintCache.getSolidPaint(fillColor);
			if (p != null) {
				cv.drawRect(left, top, right, bottom, p);
			}
		}
	}
	
	/**
	 * The drawable is created at the area's current size and stretched over its bounds. A null
	 * icon, a null drawable or any exception returns false instead of throwing.
	 */
	public final boolean drawIcon(Resources res, Canvas cv, Theme theme, DrawableSet icon) {
		if (icon != null) {
		
			try {
				final Drawable d = icon.createDrawable(res, theme, getWidth(), getHeight());
				
				if (d != null) {
					d.setBounds(left, top, right, bottom);
					d.draw(cv);
					
					return true;
				}
	
			} catch (Exception e) {
			}
		}
		
		return false;
	}


	/**
	 * All four edges are inclusive, so a point on a shared edge lies in both neighbouring areas.
	 */
	public final boolean contains(int x, int y) {
		return (x >= left && x <= right && y >= top && y <= bottom);
	}
	

	/**
	 * Moves the area sideways and keeps its width: left 10, right 50 and setRight(70) give left 30
	 * and right 70.
	 */
	public final void setRight(int value) {
		final int width = right - left;
		right = value;
		left = right - width;
	}
	
		
	/**
	 * Width and height are read before left and top change; assigning left first would make
	 * getWidth return a wrong value.
	 */
	public final void setPosition(int x, int y) {
		right = x + getWidth();
		left = x;
		
		bottom = y + getHeight();
		top = y;
	}
	
	/**
	 * Does nothing unless autoLayout is set. Keeps the current size and places it at the origin.
	 * With scale, only x values are multiplied by paneScale, then offset (which must be non-null)
	 * is added. Origin (20, 5), size 60x40, paneScale 0.5 and offset (3, 4) give left 13, right
	 * 43, top 9 and bottom 49. Each scaled call scales the current width again.
	 */
	public final void layoutFromOrigin(boolean scale) {
		if (autoLayout) {
			final Point o = origin;
	
			final int width = getWidth();
			final int height = getHeight();
			
			right = o.x + width;
			left = o.x;
			bottom = o.y + height;
			top = o.y;
			
			if (scale) {
				left = (int)(ScreenMetrics.paneScale * left);
				right = (int)(ScreenMetrics.paneScale * right);			
				
				final Point p = offset;
				final int w = right - left;
				final int h = bottom - top;
				left = left + p.x;
				top = top + p.y;
				right = left + w;
				bottom = top + h;
			}		
		}
	}


	public final void setHorizontal(int left, int right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Prefers a drawable from the style's drawable set, drawn over the bounds with the content
	 * drawn pressed on top; otherwise it fills with the feedback background colour.
	 */
	public void drawTheme(Resources res, Canvas cv, Theme theme) {
		KeyStyle style = resolveTheme(theme);
		
		if (style == null && theme != null) {
			style = theme.getKeyButton();
		}
		
		if (style != null) {
			if (style.getDrawableSet() != null) {
				Drawable d = style.getDrawableSet().createDrawable(res, theme, getWidth(), getHeight());
				
				if (d != null) {
					d.setBounds(left, top, right, bottom);
					d.draw(cv);
					drawContent(res, cv, theme, true);
					
					return;
				}
			}
		}
		
		// Default implementation fill
		fillWithTheme(cv, style);
	}
	
	public final int getWidth() {
		return right - left;
	}
	
	public final int getHeight() {
		return bottom - top;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("AreaRect ");
		b.append(themeType);
		b.append(" [top=");
		b.append(top);
		b.append(", bottom");
		b.append(bottom);
		b.append(", left=");
		b.append(left);
		b.append(", right=");
		b.append(right);
		b.append("]");
		
		return b.toString();
	}
}
