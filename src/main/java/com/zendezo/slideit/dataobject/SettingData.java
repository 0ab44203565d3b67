/*
 * Plain holder that other code fills; the fields have no behaviour or checks of their own.
 */
package com.zendezo.slideit.dataobject;

/**
 * Left [0] and right [1] x limits of the three letter lines on a 240-unit reference board.
 */
public class SettingData
{
	public int[] line1_limitX = new int[2];
	public int[] line2_limitX = new int[2];
	public int[] line3_limitX = new int[2];
}
