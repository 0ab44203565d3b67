/*
 * Checks the app's Base64.decode. Full groups, "=" padding, missing padding, CRLF breaks inside
 * the text, the "+" and "/" characters and empty input all decode. A lone character, padding in
 * the middle or at the start, three "=" and data after padding throw IllegalArgumentException.
 */
package com.zendezo.slideit.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Base64Test {

	@Test
	public void decodesPaddedUnpaddedAndWrappedText() throws Exception {
		assertArrayEquals("Man".getBytes(), Base64.decode("TWFu", 0));
		assertArrayEquals("Ma".getBytes(), Base64.decode("TWE=", 0));
		assertArrayEquals("M".getBytes(), Base64.decode("TQ==", 0));
		assertArrayEquals("Ma".getBytes(), Base64.decode("TWE", 0));
		assertArrayEquals("Man Ma".getBytes(), Base64.decode("TWFu\r\nIE1h", 0));
		assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xff }, Base64.decode("+/8=", 0));
		assertArrayEquals(new byte[0], Base64.decode("", 0));
	}

	@Test
	public void refusesWhatIsNotBase64() {
		for (String bad : new String[] { "T", "TW=u", "=TWE", "TQ===", "TQ==TWFu" }) {
			try {
				Base64.decode(bad, 0);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
