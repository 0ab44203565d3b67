package com.zendezo.slideit.text;

/**
 * Holds a byte buffer. The length field is kept separately from data.length.
 */
abstract class ByteBlock 
{
	public int length;
	public byte[] data;
}
