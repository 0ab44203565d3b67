package com.android.vending.licensing;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the obfuscator of Google's licensing library, which cannot be had: a working AES
 * obfuscator for stored values. Its key comes from the salt, the package name and the key string
 * that the caller gives; b reverses a, and throws on a value that a did not make with this key.
 */
public class f {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public f(byte[] salt, String packageName, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(salt);
			sha.update((packageName + key).getBytes("UTF-8"));
			byte[] digest = sha.digest();
			this.key = new SecretKeySpec(digest, 0, 16, "AES");
			this.iv = new IvParameterSpec(digest, 16, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Obfuscates a value; the result is Base64 text. */
	public String a(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives back the value that a obfuscated. */
	public String b(String obfuscated) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(obfuscated)), "UTF-8");
	}
}
