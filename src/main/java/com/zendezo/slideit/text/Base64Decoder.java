/*
 * Appends each call's decoded bytes to the caller's buffer at outputLength and then advances it,
 * so successive calls fill the buffer in order.
 */
package com.zendezo.slideit.text;

/**
 * Decodes Base64 text into the output buffer with Android's own decoder (android.util.Base64):
 * the standard alphabet, with or without '=' padding; whitespace is skipped. Padding in the wrong
 * place, or a last group of one character, makes process fail.
 */
final class Base64Decoder extends ByteBlock {

	Base64Decoder(int flags, byte[] output) {
		this.output = output;
	}

	/**
	 * Decodes len bytes of input from offset.
	 * 
	 * @return false when the input is not Base64
	 */
	boolean process(byte[] input, int offset, int len, boolean finish) {
		try {
			// Each slice decodes on its own; for example, 8 characters give 6 bytes. Slices should
			// end on a four-character group, because a group split across calls does not decode as
			// one.
			byte[] decoded = android.util.Base64.decode(input, offset, len, android.util.Base64.DEFAULT);
			// output must have room for the result from outputLength on. Only
			// IllegalArgumentException is caught, so any other error reaches the caller.
			System.arraycopy(decoded, 0, output, outputLength, decoded.length);
			outputLength += decoded.length;
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
