/*
 * Holds an x,y touch point and gives the rounded straight-line distance between two points; for
 * example, (0,0) to (3,4) is 5.
 */
package com.zendezo.slideit.dataobject;

/**
 * A touch point in view pixels.
 */
public class PointData
{
	public int x;
	public int y;

	public PointData(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public static int getDistance(PointData a, PointData b)
	{
		return (int) Math.round(Math.hypot(a.x - b.x, a.y - b.y));
	}
}
