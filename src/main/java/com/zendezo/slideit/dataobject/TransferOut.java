/*
 * Plain result record that the engine fills field by field. It has no logic, and any field the
 * engine leaves unset keeps the Java default of false, zero or null.
 */
package com.zendezo.slideit.dataobject;

/**
 * What the engine answers to a touch or a key: the text and keys for the field, and the state of
 * the keyboard view. InputHandler.applyOutput reads it.
 */
public class TransferOut
{
	public boolean outDoNothing;
	public byte[] outDialogText;
	public byte[] outTextToInsert;
	public int outKeyCodeBef;
	public int outDelLastLetters;
	public boolean outCaps;
	public boolean outShift;
	public boolean outShiftFirstLetter;
	public int outKeyCode;
	public int outRepeatKey;
	public int outLanguage;
	public boolean outKbdMode;
	public boolean outThumbtack;
	public int outBannerMsgNumber;
	public byte[] outBannerMsgText;
	/**
	 * Null unless assigned, like the byte array fields.
	 */
	public QWSecondChoiceList outMultipleSolutions;
	public byte[] outBannerText;
	public int outBannerTextStyle;
	public int outPressedSolutionId;
	public int outScScroller;
	public int outAddIconState;
	public int outFeedBackKey;
	public boolean outTypeSolution;
	public int outDisplayKeyboardPic;
	public boolean outDisplaySmileys;
}
