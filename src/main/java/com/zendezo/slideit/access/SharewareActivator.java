/*
 * Marks the app as the shareware type in two places: the rgtid app preference, holding the marker
 * passed through an f keyed by the device id, and a system setting holding the plain marker. The
 * two writes sit in separate try blocks, so a failure in one, such as lacking permission to write
 * system settings, doesn't skip the other. Only the context from the constructor is used.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.text.SlideITUtil;

public final class SharewareActivator
{
				private TrialHandler licenseRef = null;
				
				private Messenger  messenger = null;
				
				TrialManager listener = null;
				
				private Context	context = null;
				
				private static final byte[] salt = new byte[] {
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
				};
				
				public SharewareActivator(Context ctx, TrialManager ref) {
					this.context = ctx;
					this.listener = null;
				}
				
				/**
				 * Key is "slideit", then the device id when present, then "zendezo". Returns null
				 * on failure, in which case the first block of activateShareware throws and no
				 * preference is written.
				 */
				private com.android.vending.licensing.f createObfuscator() {
					try {
						String id = SlideITUtil.getUniqueDeviceId(context);
						String key = "slideit";
						if (!TextUtils.isEmpty(id)) {
							key = key + id;
						}
						key = key + "zendezo";
						return new com.android.vending.licensing.f(salt,context.getPackageName(),key);
					}
					catch (Exception e) {
					}
					return null;
				}
				
				public final void activateShareware() {
					String shareware = "slideitblkshareware";
					
					try {
						final com.android.vending.licensing.f obf = createObfuscator();
						final String obfuscated = obf.a(shareware);
						AppPreferences.putStringPreference(context,"rgtid", obfuscated);
					}
					catch (Exception e1) {
					}
					
					try {
						// Stores the plain marker, not the f output.
						Settings.System.putString(context.getContentResolver(),"zendezo.slideit.type.rgt", shareware);
					}
					catch (Exception e1) {
					}
				}
}
