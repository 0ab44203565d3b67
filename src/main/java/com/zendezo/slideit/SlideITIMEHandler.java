/*
 * Runs SlideITIME's commands on the thread whose looper was current when the handler was built. It
 * shows the dictionary popup (what 2), handles commands sent through CommandReceiver (what 1) and
 * saves a modified dictionary (what 3).
 */
package com.zendezo.slideit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

final class SlideITIMEHandler extends Handler {
	private SlideITIME owner = null;

	SlideITIMEHandler(SlideITIME ime) {
        super();
        owner = ime;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2: // show dictionary update popup
        	try {
        		Intent intent = new Intent(owner, PopupActivity.class);
        		// SlideITIME starts the activity from its own context, not from an activity, so a
        		// new task is needed.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		owner.startActivity(intent);
        	} catch(Exception e) {
        		Log.e("SlideITIME", "Failed show MESSAGE_DIALOG_DICTIONARY_UPDATE");
        	}
            break;
            
        case 1: // speech recognize
        	try {
        		Intent intent = (Intent) msg.obj;
        		
        		// A missing command extra counts as 1. Command 1 inserts KeyText and then shows
        		// the keyboard; command 2 only shows the keyboard; other values do nothing.
        		int command = intent.getIntExtra("com.zendezo.slideit.KeyCommand", 1);
        		
        		if (command == 1) {
        			String text = intent.getStringExtra("com.zendezo.slideit.KeyText");
        			InputConnection inputConnection = null;
        			// extraInputConnection, when set, is used instead of the editor's current
        			// connection.
        			if (owner.extraInputConnection != null)
        				inputConnection = owner.extraInputConnection;
        			else
        				inputConnection = owner.getCurrentInputConnection();
        			
        			if (inputConnection != null && !TextUtils.isEmpty(text)) {
        				// The batch groups the commit into a single edit. A cursor position of 1
        				// places the cursor right after the inserted text.
        				inputConnection.beginBatchEdit();
        				inputConnection.commitText(text, 1);
        				inputConnection.endBatchEdit();
        			}
        		}
        		
        		if (command == 1 || command == 2) {
        			if (!owner.isInputViewShown())
        				((InputMethodManager)owner.getSystemService(
        						Context.INPUT_METHOD_SERVICE)).showSoftInputFromInputMethod(
        								owner.getWindow().getWindow().getAttributes().token, InputMethodManager.SHOW_IMPLICIT);
        		}
        		
        	} catch(Exception e) {
        		Log.e("SlideITIME", "Failed on MESSAGE_SPEECH_RECOGNIZE " + e.getMessage());
        	}
        	// Reached on success and after a caught failure alike, so the owner's STT handler
        	// state is always reset once a command has been handled.
        	owner.setSttHandlerRunning(null);
            break;
            
        case 3: // save dictionary if modified
        	try {
	        	// Bit 4 of dictionaryFlags marks the dictionary as modified. It is cleared before
	        	// saving, and any exception from the save is swallowed.
	        	if ((SlideITIME.dictionaryFlags & 4) == 4) {
	            		SlideITIME.dictionaryFlags &= ~4;
	            		
	            		JNIEngine.saveDictionary();
	            	}
        	} catch(Exception e) {
        		
        	}
            break;
            
        default:
        	break;
        }
    }
}
