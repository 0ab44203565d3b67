/*
 * Checks that verifyFileMd5 accepts the file's hex MD5 with or without leading zeros and rejects
 * one with a wrong extra leading digit.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendezo.slideit.rest.UpdateRun;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class UpdatePreferenceTest {

	@Test
	public void md5MatchesWithOrWithoutLeadingZeros() throws Exception {
		// The server's sum, like BigInteger's, drops leading zeros: find a content whose sum has one.
		int i = 0;
		String md5;
		do {
			// BigInteger with sign 1 is non-negative and toString(16) drops leading zeros, so a
			// result shorter than 32 chars has at least one; the loop tries "apk 1", "apk 2", and
			// so on until one does.
			md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(("apk " + ++i).getBytes("UTF-8"))).toString(16);
		} while (md5.length() == 32);
		File file = UpdateRun.file("apk " + i);
		assertTrue(UpdatePreference.verifyFileMd5(file.getPath(), md5));
		assertTrue(UpdatePreference.verifyFileMd5(file.getPath(), "0" + md5));
		// A leading "1" changes the number's value, so the sum must no longer match.
		assertFalse(UpdatePreference.verifyFileMd5(file.getPath(), "1" + md5));
	}
}
