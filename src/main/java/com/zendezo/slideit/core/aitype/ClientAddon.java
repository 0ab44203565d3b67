/*
 * Runs as a started service that passes license and init requests to a separate add-on service
 * over a Messenger. onStart maps the intent action to a request code (1, 3 or 4), queues it,
 * restarts a 150 s timeout message and either binds the add-on or sends the next request.
 * processNextRequest sends one queued request at a time, and it unbinds and stops the service once
 * the queue is empty and no request is pending. Replies come through replyMessenger to
 * AddonHandler on a background thread. The static helpers decide when to start this service,
 * launch the purchase screen, and switch AiTypePrediction on or off from stored preferences.
 */
package com.zendezo.slideit.core.aitype;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.R;
import com.zendezo.slideit.access.LicenseStore;
import com.zendezo.slideit.core.KeyboardPreferences;
import com.zendezo.slideit.preference.ComponentState;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.util.LanguageHelper;
import com.zendezo.slideit.util.SystemHelper;

import java.util.LinkedList;
import java.util.Queue;

public class ClientAddon extends Service {
	
	private final String tag = "ClientAddon";
	
	//Communication
	Messenger remoteMessenger = null;
	/**
	 * Wraps the background handler, so replies from the add-on run on handlerThread.
	 */
	private Messenger replyMessenger = null;
	private HandlerThread handlerThread;
	private Looper looper;
	private AddonHandler handler;
	
	//Variables
	private Queue pendingActions = null;
	/**
	 * Holds the license from the most recent start intent. It is attached to every outgoing
	 * message when it is not empty.
	 */
	private String licenseAiType = "";
	/**
	 * Comes from an InitAiTypeAddon start. Only its InitType is read, and only for code 4
	 * messages.
	 */
	private Bundle initExtras = null;
	boolean isBound = false;
	/**
	 * Set when a message is built. The service unbinds only while this is false.
	 */
	boolean isRequestPending = false;
	
	private ServiceConnection serviceConnection = new AddonServiceConnection(this);
	
	/**
	 * Builds a message with the reply messenger, the license and the version info. It returns
	 * whatever was built so far, or null if Message.obtain threw.
	 */
	private Message buildMessage(int msgType) {
		Message msg = null;
		
		try {
			msg = Message.obtain();
			msg.what = msgType;
			msg.replyTo = replyMessenger;
			
			Bundle data = new Bundle();
			if(!TextUtils.isEmpty(licenseAiType))data.putString("zendezo.slideit.aitype.license_aitype", licenseAiType);
			putVersionInfo(data, msgType);
			
			msg.setData(data);
		} catch(Exception e) {
			
		}
		
		return msg;
	}
	
	/**
	 * Any failure is ignored, which leaves pendingActions null. onStart then throws and unbinds.
	 */
	private void initHandler() {
		try {
			//Create handlerThread
			handlerThread = new HandlerThread(tag, Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();

			//Create looper
			looper = handlerThread.getLooper();

			//Create handler
			handler = new AddonHandler(this, looper);
			replyMessenger = new Messenger(handler);
			
			pendingActions = new LinkedList();
			isBound = false;
			isRequestPending = false;
		} catch(Exception e) {
			
		}
	}
	
	public static void enableAiTypeUse(Context context) {
		try {
			//Enable aitypeuse
			KeyboardPreferences.putBoolean(context, context.getResources().getString(R.string.pref_aitypeuse_key), true);
		} catch(Exception ee) {
			
		}
	}
	
	/**
	 * Sets the upgrade flag in system settings, ignoring any failure, then opens the add-on's
	 * purchase screen. NEW_TASK is needed because the context need not be an activity. The action
	 * value travels as expired_days, and startActivity errors are not caught.
	 */
	public static void startPurchaseAddon(Context context, int action) {
		try {
			//Set global metadata aitype is upgrade 
			Settings.System.putString(context.getContentResolver(), "zendezo.slideit.aitype.upgrade", Boolean.toString(true));
		} catch(Exception e) {
			
		}
		
		//Start addon purchase
		Intent intent = new Intent("zendezo.slideit.aitypeaddon.action.PURCHASE_ADDON");
		intent.setPackage("com.zendezo.slideit.aitypeaddon.en");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("zendezo.slideit.aitype.version_type", "fullmarket");
		intent.putExtra("zendezo.slideit.aitype.version_code", SystemHelper.getVersionCode(context));
		intent.putExtra("zendezo.slideit.aitype.expired_days", action);
		String[] languages = SystemHelper.toLanguageCodes(LanguageHelper.getInstalledLanguages(context, true));
		if(languages != null)intent.putExtra("zendezo.slideit.aitype.installed_languages", languages);
		
		context.startActivity(intent);
	}
	
	/**
	 * Does nothing unless the add-on is installed. The action becomes DemoLicense when the license
	 * state is ALLOWED_DEMO or ALLOWED_FULL. It also becomes DemoLicense on ADDON_INSTALLED when
	 * the stored license parses as a demo. Otherwise it is InitAiTypeAddon.
	 */
	public static void sendInitRequest(Context context, InitType eInitType) {
		try {
			ComponentState gms = SystemHelper.getAiTypeAddonState(context);
			if(gms == ComponentState.INSTALLED) {
				String licenseAiType = LicenseStore.load(context);
				Bundle extraData = new Bundle();
				if(eInitType != null)
					extraData.putString("com.zendezo.slideit.InitType", eInitType.name());
				//Check license
				String action = "com.zendezo.slideit.InitAiTypeAddon";
				LicenseState eLicenseValidation = LicenseValidator.getLicenseState(context);
				if(eLicenseValidation == LicenseState.ALLOWED_DEMO ||
						eLicenseValidation == LicenseState.ALLOWED_FULL)action = "com.zendezo.slideit.DemoLicense";
				else if(eInitType != null &&
						eInitType == InitType.ADDON_INSTALLED &&
						!TextUtils.isEmpty(licenseAiType)) {
					AddonLicense aLicense = AddonLicense.parse(licenseAiType);
					if(aLicense != null && aLicense.isDemo())action = "com.zendezo.slideit.DemoLicense";
				}
				// With REQUIRED_LICENSE on SLIDEIT_INIT, a stored license that is not purchased
				// also sets the upgrade flag before the service starts.
				if(eLicenseValidation == LicenseState.REQUIRED_LICENSE) {
					if(eInitType != null &&
							eInitType == InitType.SLIDEIT_INIT &&
							!TextUtils.isEmpty(licenseAiType)) {
						AddonLicense aLicense = AddonLicense.parse(licenseAiType);
						if(aLicense != null && !aLicense.isPurchased()) {
							Settings.System.putString(context.getContentResolver(), "zendezo.slideit.aitype.upgrade", Boolean.toString(true));
						}
					}
				}
				
				startAddonService(context.getApplicationContext(), action, licenseAiType, extraData);
			}
		} catch(Exception e1) {
			
		}
	}
	
	public static void startAddonServiceNoExtras(Context context, String action, String licenseAiType) {
		startAddonService(context, action, licenseAiType, null);
	}
	
	public static void startAddonService(Context appContext, String action, String licenseAiType, Bundle extraData) {
		try {
			// An empty action falls back to AiTypeLicense, which onStart maps to request code 1.
			action = (!TextUtils.isEmpty(action)) ? action : "com.zendezo.slideit.AiTypeLicense";
			//Start ClientAddon service
			Intent intent = new Intent(appContext, ClientAddon.class);
			intent.setAction(action);
			if(!TextUtils.isEmpty(licenseAiType))intent.putExtra("zendezo.slideit.aitype.license_aitype", licenseAiType);
			if(extraData != null)intent.putExtra("com.zendezo.slideit.ExtraData", extraData);
			appContext.startService(intent);
		} catch(Exception e1) {
			
		}
	}
	
	private void updateLicenseFromBundle(Bundle aData) {
		if(aData != null) {
			try {
				String licenseAiType = aData.getString("zendezo.slideit.aitype.license_aitype");
				if(!TextUtils.isEmpty(licenseAiType))LicenseStore.save(getApplicationContext(), licenseAiType);
			} catch(Exception e) {
				
			}
		}
	}
	
	private void putVersionInfo(Bundle aData, int msgType) {
		try {
			if(aData != null) {
				aData.putInt("zendezo.slideit.aitype.version_api", 1);
				aData.putString("zendezo.slideit.aitype.version_type", "fullmarket");
				aData.putInt("zendezo.slideit.aitype.version_code", SystemHelper.getVersionCode(this));
				aData.putString("zendezo.slideit.aitype.version_name", SystemHelper.getVersionName(this));
				// Only code 4 (init) messages carry the InitType, and they use a different key
				// from the one in the extras.
				if(msgType == 4 && initExtras != null) {
					String initType = initExtras.getString("com.zendezo.slideit.InitType");
					if(!TextUtils.isEmpty(initType))aData.putString("zendezo.slideit.aitype.InitType", initType);
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	private void handleLicenseUpdate(String licenseAiType, int action) {
		try {
			if(!TextUtils.isEmpty(licenseAiType))LicenseStore.save(getApplicationContext(), licenseAiType);
			// The purchased action defaults to -1, so use is enabled only when the add-on sends a
			// positive value.
			if(action > 0) {
				enableAiTypeUse(getApplicationContext());
			}
		} catch(Exception e) {
			
		} finally {
			// Runs even after a failure, so a service started just for this update stops when it
			// has no connection.
			if(remoteMessenger == null)stopSelf();
		}
	}
	
	public static boolean applyAiTypeSettings(Context context, KeyboardPreferences applyPref, String imePkg, boolean doNow) {
		boolean isSupported = false;
		//Get preferences
		KeyboardPreferences pref = applyPref != null ? applyPref : KeyboardPreferences.getInstance(context);
		//Update isAddonInstalled global preference
		boolean isAddonInstalled = false;
		// The add-on state is cached in preferences. Only when the cache is neither INSTALLED nor
		// NOT_INSTALLED is the system queried and the result stored, and then any state except
		// NOT_INSTALLED counts as installed.
		if(pref.aiTypeComponentState == ComponentState.INSTALLED.value) {
			isAddonInstalled = true;
		} else if(pref.aiTypeComponentState == ComponentState.NOT_INSTALLED.value) {
			isAddonInstalled = false;
		} else {
			ComponentState addonState = SystemHelper.getAiTypeAddonState(context);
			KeyboardPreferences.putInt(context, context.getResources().getString(R.string.component_aitype_key), addonState.value);
			isAddonInstalled = addonState.value != ComponentState.NOT_INSTALLED.value;
		}
		//Check allow addon
		isSupported = (isAddonInstalled && pref.aiTypeEnabled) && isSupportedAddonPackage(imePkg);
		//Init API
		if(isSupported)AiTypePrediction.initAPI(context, context.getContentResolver(), imePkg);
		else AiTypePrediction.clean();
		//Set support addon
		AiTypePrediction.setAddonSupported(isSupported, isAddonInstalled, doNow);
		
		return isSupported;
	}
	
	private static boolean isSupportedAddonPackage(String imePkg) {
		boolean isSupported = false;
		
		try {
			// A null imePkg throws inside the loop and is caught, so it counts as unsupported.
			String[] pkgs = AddonPackages.SUPPORTED;
			int pkgsLen = pkgs.length;
			for(int i = 0; i < pkgsLen; ++i) {
				if(imePkg.equals(pkgs[i])) {
					isSupported = true;
					break;
				}
			}
		} catch(Exception e) {
			
		}
		
		return isSupported;
	}
	
	private void bindAddon() {
		try {
			//Compare signature
			if(getPackageManager().checkSignatures(getPackageName(), "com.zendezo.slideit.aitypeaddon.en") < 0) {
				//Addon is not valid
				AiTypePrediction.setAllowAccess(false);
			} else {
				//Create bind Intent
				Intent intentBind = new Intent("zendezo.slideit.aitypeaddon.action.BIND_ADDON");
				intentBind.setPackage("com.zendezo.slideit.aitypeaddon.en");
				boolean bAddon = bindService(intentBind, serviceConnection, Context.BIND_AUTO_CREATE);
				// A refused bind, like any exception below, triggers ServiceUpdate.checkForUpdate.
				if(!bAddon)ServiceUpdate.checkForUpdate(this);
			}
		} catch(SecurityException se) {
			ServiceUpdate.checkForUpdate(this);
			Log.e(tag, "Failed bind Aitype " + se.getMessage());
		} catch(Exception e) {
			ServiceUpdate.checkForUpdate(this);
			Log.e(tag, "Failed bind Aitype " + e.getMessage());
		}
	}
	
	final void unbindAddon() {
		try {
			// isBound is cleared before unbinding so the next onStart binds again. stopSelf runs
			// in every case.
			isBound = false;
			if(serviceConnection != null)unbindService(serviceConnection);
		} catch(Exception e) {
			stopSelf();
		} finally {
			stopSelf();
		}
	}

	/**
	 * Synchronized so queue handling cannot interleave. Codes other than 1, 3 and 4 are dropped
	 * without sending. Once a request is pending, this method will not unbind until
	 * isRequestPending is false again.
	 */
	final synchronized void processNextRequest() {
		if(pendingActions != null && pendingActions.size() > 0) {
			int instruction;
			Message msg = null;
			//Remove head of the queue pending actions
			Integer iID = (Integer) pendingActions.poll();
			if(iID != null) {
				instruction = iID;
				switch(instruction) {
					case 1:
					case 3:
					case 4:
						msg = buildMessage(instruction);
						isRequestPending = true;
						break;
				}
			} else {
				if(isRequestPending == false)unbindAddon();
			}
			if(msg != null) {
				try {
					// A failed send is ignored and isRequestPending stays true.
					remoteMessenger.send(msg);
				} catch(RemoteException re) {
					
				} catch(Exception e) {
					
				}
			}
		} else {
			if(isRequestPending == false)unbindAddon();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//Create handler and looper
		initHandler();
    }
	
	@Override
	public void onDestroy() {
		try {
			if(handler != null) {
				Looper looper = handler.getLooper();
				// Quitting the looper ends handlerThread.
				if(looper != null)looper.quit();
			}
		} catch(Exception e) {
			
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action)) {
				if(action.equals("com.zendezo.slideit.AiTypeLicense") || action.equals("com.zendezo.slideit.InitAiTypeAddon") || action.equals("com.zendezo.slideit.DemoLicense")) {
					int act = 1;
					if(action.equals("com.zendezo.slideit.InitAiTypeAddon")) {
						act = 4;
						initExtras = intent.getBundleExtra("com.zendezo.slideit.ExtraData");
					} else if(action.equals("com.zendezo.slideit.DemoLicense")) {
						act = 3;
					}
					// This is overwritten on every start, so all queued requests go out with the
					// latest license.
					licenseAiType = intent.getStringExtra("zendezo.slideit.aitype.license_aitype");
					pendingActions.add(new Integer(act));
				} else if(action.equals("zendezo.slideit.aitypeaddon.action.UPDATE_LICENSE")) {
					//Update global metadata
					String licenseAiType = intent.getStringExtra("zendezo.slideit.aitype.license_aitype");
					int action2 = intent.getIntExtra("zendezo.slideit.aitype.purchased_action", -1);
					handleLicenseUpdate(licenseAiType, action2);
					return;
				}
			}
			//Restart timeout
			if(handler != null) {
				// Each start removes any queued 1000 message and posts one again, due 150000 ms
				// (150 s) later.
				handler.removeMessages(1000);
				handler.sendEmptyMessageDelayed(1000, 150000);
			}
			//Bind to addon
			if(!isBound) {
				bindAddon();
			} else {
				processNextRequest();
			}
		} catch(Exception e) {
			// A failure, such as a null intent or queue, unbinds and stops the service.
			unbindAddon();
		}
	}

}
