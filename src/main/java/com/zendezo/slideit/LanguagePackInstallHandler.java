/*
 * Runs language-pack work on the looper it is given: install (what 1), installed-language check
 * (what 2), download (what 3) and release only (what 4). Each known case ends with
 * PackLangIntentReceiver.stopServiceAndRelease, in a finally block where there is work, so the
 * service is released even when the work throws. Unknown codes do nothing and release nothing.
 */
package com.zendezo.slideit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

/**
 * Handler for language pack install, installed language check and download messages.
 */
final class LanguagePackInstallHandler extends Handler {
	private LanguagePackInstall install = null;
	
	public LanguagePackInstallHandler(LanguagePackInstall inst, Looper looper) {
		super(looper);
		
		install = inst;
	}
	
	@Override
	public final void handleMessage(Message msg)   {
        switch (msg.what) {
        case 1: // install language pack
        	try {
        		Uri packageURI = (Uri)msg.obj;
        		
        		// An arg1 of 1 asks installLanguagePack to show its dialog; any other value does
        		// not.
        		boolean showDialog = msg.arg1 == 1;
        		try {
        			// Waits two seconds on this handler's looper before installing. An interrupt
        			// only cuts the wait short.
        			Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
        		install.installLanguagePack(packageURI, showDialog);
        	} catch(Exception e) {
        		Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_INSTALL " + e.getMessage());
        	} finally {
        		PackLangIntentReceiver.stopServiceAndRelease(install);
        	}
        	break;
        
        case 2: //check installed language
        	try {
        		install.checkInstalledLanguage();
        	} catch(Exception e) {
        		Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_CHECK_INSTALL_LANGUAGE " + e.getMessage());
        	} finally {
        		PackLangIntentReceiver.stopServiceAndRelease(install);
        	}
        	break;
        
        case 3: // download language pack
        	try {
        		String packageName = (String)msg.obj;
        		// Downloads only when the name is non-empty and contains the package prefix. Any
        		// other name skips straight to the release in finally.
        		if (!TextUtils.isEmpty(packageName) && packageName.contains("com.zendezo.language"))
        			install.downloadLanguagePack(packageName);
        	} catch(Exception e) {
        		Log.e("LanguagePackInstall", "Failed on MESSAGE_ACTION_DOWNLOAD " + e.getMessage());
        	} finally {
        		PackLangIntentReceiver.stopServiceAndRelease(install);
        	}
        	break;
        	
        case 4:
        	PackLangIntentReceiver.stopServiceAndRelease(install);
        	break;
        	
        default:
        }
    }
}
