/*
 * Builds licensing objects from com.android.vending.licensing for one Context and lets callers
 * start and end a check. The constructor makes an f from the salt, the package name and a
 * device-specific key, gives it to a new o, passes o a LicenseCallback bound to this manager, and
 * wraps o in a t built with an embedded base64 key string. checkAccess and release then work only
 * through that t.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.zendezo.slideit.text.SlideITUtil;

public final class LicenseManager
{
	private  com.android.vending.licensing.o						checker								= null;
	private  com.android.vending.licensing.q					callback							= null;

	private com.android.vending.licensing.t						policy								= null;

	TrialManager 																			listener							= null;

	Context																						context								= null;

	Messenger																					messenger							= null;

	boolean																						active								= false;

	private static final byte[]												salt									= new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0	};

	public LicenseManager(Context context, TrialManager listener, Messenger msngr, boolean f) {
		this.context = context;
		this.listener = null;
		messenger = msngr;
		active = true;

		String id = SlideITUtil.getUniqueDeviceId(context);
		// Fixed prefix, then the device id when present, then a fixed suffix, so the key differs
		// per device.
		String key = "ak5uo";
		if (!TextUtils.isEmpty(id)) {
			key += id;
		}
		key += "72b82";
		com.android.vending.licensing.f obfuscator = new com.android.vending.licensing.f(salt,
				context.getPackageName(),key);
		checker = new com.android.vending.licensing.o(this.context,obfuscator);
		callback = new LicenseCallback(this);
		checker.a(callback);

		String s = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaTPNV9tJMcRJ/rJ6gUFylZh3eYVEPA3KWydD3TRWSdzm9RWz837q+9BlYwSxEvyuTVtK2MPrKSvDagOrH4aAs7M2HsWMjva6spodvCVqxBFz7PDzw6PseN4tl+MZ3OQzlLH2lvn2wA+y5bPKiNIMHuAOVM75HfVj3zpsvLsiQ6wIDAQAB";

		policy = new com.android.vending.licensing.t(this.context,checker,s);
	}

	/**
	 * Returns nothing and discards any exception from t.a.
	 */
	public final void checkAccess() {
		try {
			policy.a(callback);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Calls a() once and clears policy, so later release calls do nothing; a later checkAccess
	 * throws inside its try and is ignored.
	 */
	public final void release() {
		try {
			if (policy != null) {
				policy.a();
				policy = null;
			}
		}
		catch (Exception ex) {
		}
	}
}
