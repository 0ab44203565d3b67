package com.zendezo.slideit.text;

/**
 * Decodes Base64 text (the standard alphabet, with or without '=' padding; whitespace is
 * skipped) into the output buffer. Any other character, or padding in the wrong place, makes
 * process fail.
 */
final class Base64Decoder extends ByteBlock {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private int bits = 0;
	private int count = 0;
	private int padding = 0;

	Base64Decoder(int flags, byte[] output) {
		this.output = output;
	}

	/**
	 * Decodes len bytes of input from offset; with finish, the last incomplete group is written
	 * out too.
	 * 
	 * @return false when the input is not Base64
	 */
	boolean process(byte[] input, int offset, int len, boolean finish) {
		for (int i = offset; i < offset + len; i++) {
			char c = (char) (input[i] & 0xff);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			if (c == '=') {
				if (count < 2 || count + ++padding > 4) {
					return false;
				}
				continue;
			}
			int value = ALPHABET.indexOf(c);
			if (value < 0 || padding > 0) {
				return false;
			}
			bits = (bits << 6) | value;
			if (++count == 4) {
				output[outputLength++] = (byte) (bits >> 16);
				output[outputLength++] = (byte) (bits >> 8);
				output[outputLength++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (!finish) {
			return true;
		}
		if (count == 1 || (padding > 0 && count + padding != 4)) {
			return false;
		}
		if (count >= 2) {
			output[outputLength++] = (byte) (bits >> (count == 2 ? 4 : 10));
		}
		if (count == 3) {
			output[outputLength++] = (byte) (bits >> 2);
		}
		return true;
	}
}
