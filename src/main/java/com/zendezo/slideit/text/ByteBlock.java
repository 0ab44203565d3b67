package com.zendezo.slideit.text;

/**
 * Holds a byte buffer. The outputLength field is kept separately from output.length.
 */
abstract class ByteBlock 
{
	public int outputLength;
	public byte[] output;
}
