/*
 * Holds one license as a base64 payload plus a base64 signature, parses the payload into a
 * LicenseData on demand, and checks it against the current device id and a set of RSA public keys.
 * A License comes either from the four-argument constructor or from load, which reads the private
 * license.dat properties file; save writes the same two properties to any stream. check passes the
 * device id to verify, which reports every outcome as an integer code instead of throwing.
 * parsedLicense is shared cached state: verify, getDaysRemaining and toString each call
 * parseLicenseData first while it is still null.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.text.Base64;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public final class License
{
	/**
	 * Same property name that load and save spell out as a literal; keep them in step.
	 */
	private final String				dataKey				= "data";

	private final String				signKey				= "sign";

	private final String				algorithm			= "RSA";

	private final String				signatureAlgorithm	= "SHA1withRSA";

	private final int						keyCount			= 4;

	/**
	 * Only the four-argument constructor sets responseCode and serverMessage; load leaves them at
	 * 0 and null.
	 */
	private int									responseCode		= 0;

	private String							serverMessage		= null;

	private String							encodedData			= null;

	private String							signature			= null;

	/**
	 * Filled by parseLicenseData; stays null when the payload is empty or fails to parse.
	 */
	private LicenseData					parsedLicense		= null;

	public License() {
	}

	public License(int responseCode, String serverMessage, String licenseData, String signature) {
		this.encodedData = licenseData;
		this.serverMessage = serverMessage;
		this.signature = signature;
		this.responseCode = responseCode;
	}

	/**
	 * Codes: 356 when data, signature or parsed license is missing; 363 for an empty device id;
	 * 357 when the id differs from the license's, ignoring case; 359 when no key verifies; 355 on
	 * an exception. A verified license gives 7 (full) or 8 (demo) with the built-in key, 10 or 9
	 * with an additional key, and 358 for any other or empty type. Synchronized so the lazy parse
	 * and key loop don't interleave with another call on the same instance.
	 */
	private synchronized int verify(String uniqueId, boolean checkLibApk) {
		if (TextUtils.isEmpty(encodedData) || TextUtils.isEmpty(signature)) {
			return 356;
		}

		try {
			byte[] encodedBytes = null;
			String publicKeyBase64 = null;

			if (parsedLicense == null) {
				parseLicenseData();
			}
			if (parsedLicense == null) {
				return 356;
			}

			if (TextUtils.isEmpty(uniqueId)) {
				return 363;
			}

			if (!uniqueId.equalsIgnoreCase(parsedLicense.getDeviceId())) {
				return 357;
			}

			try {
				// The signature covers the base64 text itself as ASCII bytes, not the decoded
				// payload; the platform default charset is the fallback.
				encodedBytes = encodedData.getBytes("US-ASCII");
			}
			catch (Exception e) {
				encodedBytes = encodedData.getBytes();
			}

			byte[] signature = Base64.decode(this.signature, 0);

			boolean verified = false;
			int err = 0;

			// With the four additional parts keyCount becomes 5: index 0 is the built-in key and
			// indexes 1 to 4 map to otherKeys[0] to otherKeys[3].
			int keyCount = 1;
			int index = 0;
			boolean isSecondKey = false;

			String[] otherKeys = getPublicKeyParts();
			if (otherKeys != null) {
				keyCount += otherKeys.length;
			}

			// Try the built-in key first, then each additional key
			while (!verified && index < keyCount) {
				isSecondKey = index != 0;

				if (isSecondKey && otherKeys != null) {
					final int indexKey = index - 1;
					if (indexKey >= 0 && indexKey < otherKeys.length) {
						publicKeyBase64 = otherKeys[indexKey];
					}
				}

				try {
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					// Index 0, or an additional part that is empty, always gets the built-in
					// modulus, so a key left over from the previous pass is never reused for index
					// 0.
					if (!isSecondKey || TextUtils.isEmpty(publicKeyBase64)) {
						publicKeyBase64 = "iVgR3W21LsmUarUzNBuwbhmn3aJMaGne04uYFwQekiYcEz9RjYuzU6NlGMU5nFl2M51uQwVOJTGvRagVxWAZfbtU41WCO1UBtx9SXqYuXTS1wWlggQ5TqyQcb4QrDoWtve7oHyFfLl5x5pRGNFFVO7Y8XiFuL3ZqNOhmuC4Rsg8=";
					}

					final String expoBase64 = "EQ==";

					byte[] nBytes = Base64.decode(publicKeyBase64, 0);
					byte[] eBytes = Base64.decode(expoBase64, 0);

					// Signum 1 keeps the value positive even when the first byte has its high bit
					// set.
					BigInteger modulus = new BigInteger(1, nBytes);
					BigInteger exponent = new BigInteger(1, eBytes);

					PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));

					Signature sig1 = Signature.getInstance("SHA1withRSA");
					sig1.initVerify(publicKey);
					sig1.update(encodedBytes);

					String typeRgt = parsedLicense.getTypeLicense();
					if (sig1.verify(signature)) {
						verified = true;

						if (!TextUtils.isEmpty(typeRgt)) {
							if ("TYPE_FULL".equalsIgnoreCase(typeRgt)) {
								err = 7;
								// Example: a TYPE_FULL payload that verifies only under
								// otherKeys[1] is accepted at index 2 and returns 10.
								if (index > 0) {
									err = 10;
								}
							}
							else if ("TYPE_DEMO".equalsIgnoreCase(typeRgt)) {
								err = 8;
								if (index > 0) {
									err = 9;
								}
							}
							else {
								err = 358;
							}
						}
						else {
							err = 358;
						}
					}
					else {
						// The loop moves on to the next key, so if none verifies, err reflects
						// only the last attempt: 359, or 355 if that attempt threw.
						err = 359;
					}
				}

				catch (Exception e) {
					err = 355;
				}

				index++;
			}
			return err;
		}
		catch (Exception ex) {
		}

		return 355;
	}

	/**
	 * Returns null when the file can't be opened, as before any license is saved. If the
	 * properties can't be read, a License with null data is still returned, and verify reports it
	 * as 356.
	 */
	public static License load(Context activity, boolean camotest) {
		FileInputStream fis = null;
		License lic = null;
		try {
			File directory = activity.getDir("license",Context.MODE_PRIVATE);

			String fn = directory.getPath() + "/license" + ".dat";

			fis = new FileInputStream(fn);
			lic = new License();

			try {
				Properties props = new Properties();
				props.load(fis);

				lic.encodedData = props.getProperty("data");
				lic.signature = props.getProperty("sign");
			}
			catch (IOException e) {
			}
			catch (Exception ex) {
			}

			// Parse errors are only logged, so the returned license can have a null parsedLicense.
			lic.parseLicenseData();

			return lic;
		}
		catch (Exception e) {
			return null;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The path is built the same way as in load and delete2; all three must agree.
	 */
	public static boolean exists(Context activity) {
		boolean ret = false;
		try {
			File directory = activity.getDir("license",Context.MODE_PRIVATE);

			String fn = directory.getPath() + "/license" + ".dat";

			File f = new File(fn);
			ret = f.exists();
		}
		catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	public static void delete2(Context activity) {
		try {
			if (exists(activity)) {
				File directory = activity.getDir("license",Context.MODE_PRIVATE);

				String fn = directory.getPath() + "/license" + ".dat";

				File f = new File(fn);
				f.delete();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Additional moduli tried in order after the built-in one; verify pairs each with the same
	 * fixed exponent.
	 */
	private static String[] getPublicKeyParts() {
		String[] ret = new String[] {
				"VLjzNwCYNuMxeywQ88GTZ3mvHzX2wm6r3R6roBJuzu3kKGt78zBha80ZbcBZzTdXvFDXBFv2SKdtrvkP5adD2dNLnbGYmTJ54M+vS12qa6iErQ+85uMyvSmulI77G9QkTQkKqmGE71Wc9e18J9uGTjoTk+hWOlPqrmW0/nlv6uE=",
				"gF52NjXjwpiNkoSaxLlTK1jSg1f0ObxTfvxOr0yaon9p9SNTL6h117+fpAVJ5IE+Nvs7uD2W9ZkBl4X4J0MCdKc3BD7pMbz61zN9itUm78tSdJ4AoESGgsW6bI7amX9hH9+Pfl+jejfcwAKkNsRugEKVQtlQq3rQX17YqWcmL08=",
				"gl5Zrz+S+BXVoUJiB+dgnDQGjoct0ztTsSfwe1oNMXMsUTGfHlKpHXPnejCN/W9az2LTz9Wg2ksizY8fiddicyC2EvJzmjqgN39sHwt3L4erkGghmSH9gkgF70CI642RVERQDd4hwf6Nd3AG5fCa4Fgmv2jk2de2WotJ7lw3iU0=",
				"oF//EK+XLGGFvutE2a2CDshayJBA8P0ZH7CR0+7lKInJv/RFeJNAqfMFEnEXPPkyYbG4uopjpbdsBxcbhIAYpRi03/oKtIM3pduu56HxB1iUPK6mhpEJUSNfRR+KsT/ROeV9PEr96zIAG4/pDxcold4b0xZHDTvCWLsuvKta8T8="
		};
		return ret;
	}

	/**
	 * Decodes the base64 payload and hands the bytes to LicenseParser; a failure is logged and
	 * leaves parsedLicense as it was.
	 */
	public final void parseLicenseData() {
		if (!TextUtils.isEmpty(encodedData)) {
			try {
				final LicenseParser parser = new LicenseParser();
				byte[] encodedBytes = Base64.decode(encodedData, 0);
				parsedLicense = parser.parseLicenseBytes(encodedBytes);
			}
			catch (Exception ex) {
				Log.e("L","Failed PLD " + ex.getMessage());
			}
		}
	}

	/**
	 * Writes data and sign through Properties.store with an empty comment and returns false if
	 * writing fails; the stream stays open for the caller to close.
	 */
	public final boolean save(OutputStream fos) {
		boolean ret = false;

		Properties props = new Properties();
		props.setProperty("data",encodedData);
		props.setProperty("sign",signature);

		try {
			props.store(fos,"");

			ret = true;
		}
		catch (IOException e) {
			ret = false;
		}
		catch (Exception ex) {
			ret = false;
		}

		return ret;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final int check(Context activity) {
		return verify(SlideITUtil.getUniqueDeviceId(activity),true);
	}

	public final String getServerMessage() {
		return serverMessage;
	}

	public final LicenseData getLicenseData() {
		return parsedLicense;
	}

	/**
	 * Whole days until the expiration time, both in milliseconds. Example: 36 hours left gives 1;
	 * 5 hours left gives 0, which is raised to 1 so an unexpired license never shows 0; a past
	 * date gives 0. It returns -1 when the parsed license is still null or reading it throws.
	 */
	public final int getDaysRemaining() {
		int ret = 0;

		try {
			final long now = System.currentTimeMillis();

			if (parsedLicense == null) {
				parseLicenseData();
			}
			final long expire = parsedLicense.getExpirationDate();

			if (expire < now) {
				ret = 0;
			}
			else {
				ret = (int) ((expire - now) / (24 * 60 * 60 * 1000));

				if (ret == 0) {
					ret = 1;
				}

				if (ret < 0) {
					ret = 0;
				}
			}
		}
		catch (Exception ex) {
			ret = -1;
			Log.e("L","Failed NDE " + ex.getMessage());
		}

		return ret;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("License ").append("\n");

		if (!TextUtils.isEmpty(encodedData)) {
			// Decoded with the platform default charset for display only.
			builder.append("licenseDataEncode= ").append(new String(Base64.decode(encodedData, 0))).append("\n");
		}

		if (parsedLicense == null) {
			parseLicenseData();
		}

		if (parsedLicense != null) {
			builder.append(parsedLicense.toString()).append("\n");
		}

		builder.append("licenseSignature= ").append(signature).append("\n");
		builder.append("serverMessage= ").append(serverMessage).append("\n");

		return builder.toString();
	}
}
