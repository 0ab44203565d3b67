/*
 * Turns touches, keys and text from the keyboard into calls on the native engine (JNIEngine), then
 * applies each returned TransferOut to the text editor and the keyboard view. Each entry point
 * gathers context from the TextEditor, encodes it in RuntimeState.charsetName, and sends it to the
 * engine. For Arabic and Persian the text is first turned into engine form, and engine text is
 * turned back into display form. applyOutput is the single place where results take effect:
 * deletions, inserted text, key actions, language switches, banner, suggestions and the enter
 * action. setTextEditor, setKeyboardView and onStartInput must run before touch events, because
 * those paths use the editor, the view and the settings without checks. State is shared through
 * instance fields and through static flags in SlideITIME, RuntimeSettings and RepeatTask.
 */
package com.zendezo.slideit.shortcut;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.Preferences;
import com.zendezo.slideit.R;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.SpeechToText;
import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.PointData;
import com.zendezo.slideit.dataobject.Symbols;
import com.zendezo.slideit.dataobject.TransferOut;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.RuntimeState;
import com.zendezo.slideit.text.BannerText;
import com.zendezo.slideit.text.LanguageSwitcher;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.text.TextConverter;
import com.zendezo.slideit.view.ViewKeyboard;

import java.io.UnsupportedEncodingException;

public final class InputHandler {
    /**
     * Tag used for the error log lines written by onTouchPressed and startSpeechToText.
     */
    private final String logTag = "CK";
    private Context context;
    private TextEditor textEditor;
    private ViewKeyboard keyboardView;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * Volume passed to AudioManager.playSoundEffect for every key click.
     */
    private final float soundVolume = 0.2f;
    private AppPreferences settings;
    /**
     * Holds the outRepeatKey of the last applied output; onTouchPressed clears it before the
     * engine call and starts a RepeatTask afterwards when it is above zero.
     */
    private int repeatKey = 0;
    /**
     * Mirrors the last outKbdMode applied outside override mode; onStartInput reads it to decide
     * whether the mode key must be sent.
     */
    private boolean kbdMode = false;
    /**
     * Either 1 (first language) or 2 (second language); applyOutput compares it with outLanguage
     * to detect a switch.
     */
    private int languageIndex = 1;
    private String languageCode = "eng";
    /**
     * At most one repeat task runs at a time; cancelRepeat stops it and drops the reference.
     */
    private RepeatTask repeatTask = null;
    /**
     * When set, each press and release is refused unless checkAccess passes or activationMode is
     * on.
     */
    private TrialManager accessGate = null;
    /**
     * Copied from the editor at onStartInput; its action bits choose the enter behaviour and are
     * handed to each RepeatTask.
     */
    private int imeOptions = 0;
    /**
     * True only for Arabic and Persian; when set, text is converted to engine form before it goes
     * to the engine and to display form when it comes back.
     */
    private boolean rtlMode = false;
    
    /**
     * Set by onStartInput only when the focused field belongs to this same package and carries the
     * activation private option; it bypasses the access gate.
     */
    private boolean activationMode = false;
    
    /**
     * Created lazily by loadDictionary and cleared by reloadSettings, so each dictionary load gets
     * a fresh handler.
     */
    private LoadHandler loadHandler = null;
    /**
     * Non-null only while a dictionary load is pending; reloadSettings dismisses it.
     */
    private ProgressDialog loadingDialog = null;
    
    /**
     * True when the current language is Hebrew, Arabic or Persian and the user's reverse setting
     * is on; it reverses raw banner text before display.
     */
    private boolean reverseRtlText = false;
    
    /**
     * Keeps the field defaults of language index 1 and "eng" until onStartInput or reloadSettings
     * replaces them.
     */
    public InputHandler(Context applicationContext) {
        this.context = applicationContext;
    }
    
    public InputHandler(Context context, int languageIndex, String languageCode) {
        this.context = context;
        this.languageIndex = languageIndex;
        this.languageCode = languageCode;
    }
    
    
    /**
     * Adds a space, comma or period for engine key codes 3, 11 and 10, placed in front when before
     * is true and behind otherwise. For example, "hi" with key 11 and before false gives "hi,".
     * Any other code returns the text unchanged. performKeyAction skips these three keys when text
     * is inserted, so the character is not typed twice.
     */
    private static String applySeparator(String text, int separatorKey, boolean before) {
        String separator = null;
        switch (separatorKey) {
            case 3:
                separator = " ";
                break;
            case 11:
                separator = ",";
                break;
            case 10:
                separator = ".";
                break;
        }
        if (separator != null) {
            if (before) {
                return separator + text;
            }
            return text + separator;
        }
        return text;
    }


    /**
     * Key 0 and missing settings give no feedback. Keys 3, 4 and 5 pick the delete, spacebar and
     * return click sounds, and every other key uses the standard click. These values are touch
     * operation codes, or 49 from startSpeechToText, not the engine key codes of performKeyAction.
     * Sound plays only in normal ringer mode; vibration lasts 30 ms.
     */
    private void playKeyFeedback(int key) {
        if (key != 0 && settings != null) {
            if (settings.notificationVibrate && vibrator != null) {
                vibrator.vibrate(30);
            }
            int keyClickCode = AudioManager.FX_KEYPRESS_STANDARD;
            switch (key) {
                case 3:
                    keyClickCode = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 4:
                    keyClickCode = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 5:
                    keyClickCode = AudioManager.FX_KEYPRESS_RETURN;
                    break;
            }
            if (settings.notificationSound && audioManager != null && audioManager
                    .getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                audioManager.playSoundEffect(keyClickCode, soundVolume);
            }
        }
    }

    /**
     * Synchronized because it changes editor, view and field state, and it calls itself again for
     * the enter emulation. overrideMode is true only for long presses, and then the keyboard mode
     * is left alone. The steps run in a fixed order: dialog, before-key, deletions, inserted text,
     * repeat key, after-key, language, mode, banner, suggestions, and finally the enter action.
     */
    private synchronized void applyOutput(TransferOut outputData,
            boolean overrideMode) {
        if (outputData.outDoNothing) {
            return;
        }

        // The dialog needs the keyboard root's window token, so the context must be the SlideITIME
        // service; with a null context no dialog is shown.
        if (outputData.outDialogText != null && outputData.outDialogText.length > 0) {
            String dialogMessage = "";
            try {
                dialogMessage = new String(outputData.outDialogText, RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
            }

            if (context != null) {
                Resources currentResources = context.getResources();
                View kbdRootView = ((SlideITIME) context).getKeyboardRoot();
                String dialogTitle = currentResources.getString(R.string.app_name);
                SlideITUtil.showAlertDialogDefaultIcon(context, dialogTitle,
                        dialogMessage, kbdRootView.getWindowToken(), true);
            }
        }

        // With no text to insert, space, period and comma keys are sent as real keys; otherwise
        // applySeparator folds them into the committed text.
        boolean isSendKey = outputData.outTextToInsert == null || outputData.outTextToInsert.length <= 0;

        // The before-key runs ahead of the deletions and the insertion, so a cursor move or delete
        // it carries happens first.
        performKeyAction(outputData.outKeyCodeBef, isSendKey);
        
        // Removes the characters the engine wants replaced before the new text is committed.
        if (outputData.outDelLastLetters > 0) {
            textEditor.deleteLastChars(outputData.outDelLastLetters);
        }
        
        if (!isSendKey) {
            String textToInput = "";
            
            // In smiley mode a single byte is a one-based index into Symbols; for example, byte 1
            // gives getSmile(0). Any failure leaves the text empty.
            if (keyboardView.isSmileysMode() && outputData.outTextToInsert.length == 1) {
                try {
                    textToInput = Symbols.getInstance().getSmile(outputData.outTextToInsert[0] - 1);
                }
                catch(Exception e)
                {
                }
            } else {
                try {
                    textToInput = new String(outputData.outTextToInsert, RuntimeState.charsetName);
                } catch (UnsupportedEncodingException e) {
                }
                
                // The display conversion is applied only when the user's convertDisplayText
                // setting is on.
                if (rtlMode)
                {
                    if (settings != null && settings.convertDisplayText) {
                        textToInput = TextConverter.getInstance().toDisplayText(textToInput);
                    }
                }
                
                // Caps wins over shift. Shift-first-letter alone changes only text longer than one
                // character, so a single "a" stays as it is.
                if (outputData.outCaps) {
                    textToInput = SlideITUtil.capitalize(textToInput, true);
                } else if (outputData.outShift ||
                            (outputData.outShiftFirstLetter && textToInput.length() > 1)) {
                    textToInput = SlideITUtil.capitalize(textToInput, false);
                }
            }
            
            // Example: the text "word" with before-key 3 and after-key 10 becomes " word.".
            textToInput = applySeparator(textToInput, outputData.outKeyCodeBef, true);
            textToInput = applySeparator(textToInput, outputData.outKeyCode, false);
            
            // The selection is deleted and selection mode is left before committing, so the new
            // text replaces the selected text.
            if (SlideITIME.selectionMode) {
                textEditor.deleteSelection();
                SlideITIME.selectionMode = false;
                textEditor.exitSelectionMode();
            }
            
            textEditor.commitText(textToInput);
        }
        
        // Picked up by onTouchPressed after this call returns, to start the auto-repeat.
        repeatKey = outputData.outRepeatKey;
        
        performKeyAction(outputData.outKeyCode, isSendKey);
        
        // A language change from the engine is honoured only while a second language is
        // configured; loadDictionary then reloads at once or shows the loading dialog.
        if (RuntimeSettings.secondLanguageEnabled &&
                outputData.outLanguage != languageIndex) {
            languageIndex = outputData.outLanguage;
            RuntimeSettings.languageMode = languageIndex;
            loadDictionary(true, true);
        }
        
        // Long-press outputs (overrideMode) never change the keyboard mode.
        if (!overrideMode)
        {
            keyboardView.setKeyboardMode(outputData.outKbdMode);
            if (kbdMode != outputData.outKbdMode)
            {
                kbdMode = outputData.outKbdMode;
            }
        }
        
        keyboardView.setThumbTack(outputData.outThumbtack);
        
        // Numbered messages are formatted by BannerText. Number 21, or number 8 while suggestions
        // exist, goes to the banner with an extra true flag. Number 1 becomes a bottom toast, and
        // any other number goes to a plain banner with style 2.
        if (outputData.outBannerMsgNumber > 0)
        {
        	Resources res = context.getResources();
        	String bannerMessage;
        	bannerMessage = BannerText.getBannerMessage(outputData.outBannerMsgNumber,outputData.outBannerMsgText,res,settings,reverseRtlText,rtlMode);
        	  	
	        if (outputData.outBannerMsgNumber == 21 || 
	        		(outputData.outBannerMsgNumber == 8 && outputData.outMultipleSolutions != null && outputData.outMultipleSolutions.num_of_words > 0))
	        {
	        	keyboardView.setBannerText(bannerMessage, 2, true);
	        }
	        else if (outputData.outBannerMsgNumber == 1)
	        {
	        	// message 1 is shown as a toast near the bottom of the screen
	        	SlideITUtil.showToastBottom(context,bannerMessage,Toast.LENGTH_SHORT,Gravity.BOTTOM,0,10);
	        }
	        else
	        {
	        	keyboardView.setBannerText(bannerMessage, 2);
	        }
        }
        else //no message to display
        {
	        // With no numbered message, the raw banner bytes are decoded; a missing or empty array
	        // clears the banner.
	        String bannerText = "";

	        if (outputData.outBannerText != null && outputData.outBannerText.length > 0) {
	            try {
	                bannerText = new String(outputData.outBannerText, RuntimeState.charsetName);
	                // Reversal happens before the display conversion; for Hebrew only the reversal
	                // applies, since rtlMode stays false.
	                if (reverseRtlText) {
	                	bannerText = BannerText.reverseText(bannerText);
	                }
	                if (rtlMode)
	                {
                          bannerText = TextConverter.getInstance().toDisplayText(bannerText);
	                }
	            } catch (UnsupportedEncodingException e) {
	            }
	        }
	
	        keyboardView.setBannerText(bannerText, outputData.outBannerTextStyle);
        }
        
        keyboardView.setSelectedSolution(outputData.outPressedSolutionId);
      
        // Stays 0 when the engine sends no suggestion list, so the scroller is positioned for an
        // empty list.
        int num_of_words = 0;          
        if (outputData.outMultipleSolutions != null) {
            num_of_words = outputData.outMultipleSolutions.num_of_words;
        }
    
        keyboardView.setScrollerPosition(outputData.outScScroller, num_of_words, (outputData.outPressedSolutionId > 0));
        
        if (outputData.outMultipleSolutions != null)
        {
            // Passes the current shift and caps state to the suggestions so they show in the same
            // case as the typed word.
            outputData.outMultipleSolutions.setShiftCaps((outputData.outShift || outputData.outShiftFirstLetter),
            		                                      outputData.outCaps);
        }
        
        keyboardView.setAddIconState(outputData.outAddIconState);
        keyboardView.setMultipleSolutions(outputData.outMultipleSolutions);
        keyboardView.setFeedBackKey(outputData.outFeedBackKey);
        keyboardView.setTypeSolution(outputData.outTypeSolution);
        keyboardView.setCurrentLayout(outputData.outDisplayKeyboardPic);
        keyboardView.setSmileysLayout(outputData.outDisplaySmileys);
        keyboardView.setShift(outputData.outShift);
        keyboardView.setCaps(outputData.outCaps);
        
        
        // Only key code 1, in either slot, leads to the enter handling below; performKeyAction has
        // no case for 1.
        if (outputData.outKeyCode != 1 && outputData.outKeyCodeBef != 1)
        {
        	return;
        }
        
        int displayPic = outputData.outDisplayKeyboardPic;        
        // the repeat task may ask to skip one enter action
        if (RepeatTask.skipNextEnter) {
            RepeatTask.skipNextEnter = false;
            return;
        }
        
        // Without settings the mode defaults to 2, which reaches the editor action branch. Mode 1
        // commits a newline. Mode 3, on the main layout in a field whose action is send, replays
        // press and release pairs of engine codes 25 and then 13 through applyOutput.
        int enterKeyMode;
        if (settings != null) {
            enterKeyMode = settings.enterMode;
        } else {
            enterKeyMode = 2;
        }
 
        if (enterKeyMode == 1) {                
            textEditor.commitText("\n");
        } else if ((displayPic == 0) && (enterKeyMode == 3)
                && ((imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND)) {
            // Each code is sent as a press (true) and then a release (false), and each result is
            // applied before the next call.
            byte[] emptyCode = { 0, 0 };        
            applyOutput(JNIEngine.callEngine(true, 25, emptyCode, 0, 0, null, 0, true, false),false);
            applyOutput(JNIEngine.callEngine(false, 25, emptyCode, 0, 0, null, 0, true, false),false);
            applyOutput(JNIEngine.callEngine(true, 13, emptyCode, 0, 0, null, 0, true, false),false);
            applyOutput(JNIEngine.callEngine(false, 13, emptyCode, 0, 0, null, 0, true, false),false);
            keyboardView.invalidate();
        } else {
            textEditor.performEditorAction(imeOptions);
        }
    }
    
    /**
     * Zero, negative and unknown codes do nothing. Codes 3, 10 and 11 act only when no text was
     * inserted, because applySeparator already added their character otherwise. Code 14 deletes
     * two characters.
     */
    private void performKeyAction(int keyCode, boolean isSendKey) {
    	if (keyCode <= 0) {
    		return;
    	}
    	switch (keyCode) {
    		case 2: {
    			textEditor.sendEnterKey();
    			break;
    		}
    		case 3: {
    			if (isSendKey) {
    				textEditor.sendSpace();
    			}
    			break;
    		}
    		case 4: {
    			textEditor.deleteBackward();
    			break;
    		}
            case 5: {
                textEditor.moveCursorLeft();
                break;
            }
            case 6: {
                textEditor.moveCursorRight();
                break;
            }
            case 7: {
                textEditor.moveCursorUp();
                break;
            }
    		case 8: {
                // A pending skip flag swallows this one delete. Otherwise an active selection is
                // only left, not deleted.
                if (SlideITIME.skipNextDelete) {
                    SlideITIME.skipNextDelete = false;
                } else if (SlideITIME.selectionMode) {
                    SlideITIME.selectionMode = false;
                    textEditor.exitSelectionMode();
                } else {
                    textEditor.sendDelete();
                }
    			break;
   			}
            case 9: {
                textEditor.paste();
                break;
            }
            case 10: {
                if (isSendKey) {
                    textEditor.sendPeriod();
                }
                break;
            }
            case 11: {
                if (isSendKey) {
                    textEditor.sendComma();
                }
                break;
            }
            case 12: {
                textEditor.cut();
                break;
            }
            case 13: {
                textEditor.copy();
                break;
            }
            case 14: {
                textEditor.deleteBackward();
                textEditor.deleteBackward();
                break;
        	}
            case 15: {
                textEditor.moveCursorDown();
                break;
            }
            case 16: {
                textEditor.moveCursorHome();
                break;
           	}
            case 17: {
                textEditor.moveCursorEnd();
                break;
           	}
            case 18: {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an activity.
                Intent intent = new Intent();
                intent.setClass(context, Preferences.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            }
        }
    }
    
    // Reloads the settings at once when the dictionary is usable, otherwise shows a
    // loading dialog and lets the handler reload them a little later.
    private synchronized void loadDictionary(boolean updateEngineRequired, boolean performMemoryCheck) {
        try {   
            String currentLanguageCode;
            if (RuntimeSettings.languageMode == 1) {
                currentLanguageCode = settings.languageFirst;
            }
            else {
                currentLanguageCode = settings.languageSecond;
            }
            
            int dictionaryFormat = JNIEngine.getFormatDictionary(currentLanguageCode + "_ver2.dat");
            if (dictionaryFormat != 0) {
                try {
                    reloadSettings(true);
                } catch (Exception e) {
                }
                return;
            }
            Resources resources = context.getResources();
            // The index from indexOfLanguage selects the display name that is inserted into the
            // loading message.
            int langIndex = SlideITUtil.indexOfLanguage(currentLanguageCode);
            String langName = LanguageTables.languageNames[langIndex];
            
            String alertMessage = String.format(resources.getString(R.string.alert_loading_language), langName);
            // The dialog uses the keyboard's window token so it can attach to the input method
            // window.
            IBinder windowToken = keyboardView.getApplicationWindowToken();
            loadingDialog = SlideITUtil.createProgressDialog(context, null, -1, alertMessage,windowToken,Gravity.BOTTOM,100);
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            if (loadHandler == null) {
                loadHandler = new LoadHandler(this);
            }
        } catch(Exception e) {
            reloadSettings(true);
            return;
        }
        
        try {
            if (loadHandler != null) {
                loadHandler.sendEmptyMessageDelayed(4, 350);
            } else {
                reloadSettings(true);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Mode 1 always returns true. Mode 2 returns true only for a text-class field whose action is
     * send, when its package name is found as a substring of the stored "smsappinstalled" list.
     * Every other mode, and any exception, returns false.
     */
    private boolean isSpecialInput(EditorInfo editorInfo) {
        try {
            int currentMode = settings.alwaysOnMode;
            if (settings == null || editorInfo == null || currentMode != 2) {
                if (currentMode == 1) {
                    return true;
                }
            } else {
                int inputClass = (editorInfo.inputType & InputType.TYPE_MASK_CLASS);
                int imeAction = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
                if (inputClass == InputType.TYPE_CLASS_TEXT && imeAction == EditorInfo.IME_ACTION_SEND) {
                    String packageName = editorInfo.packageName;
                    // The list is read from private preferences; an empty stored value never
                    // matches.
                    SharedPreferences sp = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
                    String resolvedApplications = sp.getString("smsappinstalled", "");
                    if (!TextUtils.isEmpty(packageName)
                            && !TextUtils.isEmpty(resolvedApplications)
                            && resolvedApplications.contains(packageName)) {
                        return true;
                    }
                }
                if (currentMode == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stops any auto-repeat, then sends the whole current sentence to the engine as context under
     * code 99 and applies the result. An empty or null sentence is sent as a null buffer of length
     * 0.
     */
    public final void syncTextToEngine() {
        cancelRepeat();
        byte[] contextBuffer = null;
        int contextLength = 0;
        byte[] contextCode = {0, 0};        
        String sentence = textEditor.getSentence();
        if (sentence != null && sentence.length() > 0) {
            try {
                // The cut counts characters before encoding, so with a multi-byte charset the byte
                // length can exceed 999.
                if (sentence.length() > 999) { // contexts must be <= 999 characters
                    sentence = sentence.substring(0, 999);
                }
                if (rtlMode)
                {
                	sentence = TextConverter.getInstance().toEngineText(sentence);
                }
                contextBuffer = sentence.getBytes(RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
                // If the charset name is unsupported, the platform default charset is used
                // instead.
                contextBuffer = sentence.getBytes();
            }
            contextLength = contextBuffer.length;
        }
        applyOutput(JNIEngine.callEngine(false, 99, contextCode, 0, 0, contextBuffer, contextLength, true, false),false);
        keyboardView.invalidate();
    }
    
    /**
     * Sends just one half of a key; callers must pair a press (fromDown true) with a release, as
     * sendModeKey does.
     */
    public final void sendKeyCode(int keyCodeToSend, boolean fromDown) {
        byte[] emptyCode = { 0, 0 };
        applyOutput(JNIEngine.callEngine(fromDown, keyCodeToSend, emptyCode, 0, 0, null, 0, true, false),false);
    }
    
    /**
     * Applied in override mode so the keyboard mode is kept; the view enters long-press state only
     * when the engine produced something.
     */
    public final void onLongPress(int operation, PointData[] data, int dataLen) {
        TransferOut out = JNIEngine.mouseLongPressed(operation, data, dataLen, false);
        if (out != null) {
            applyOutput(out,true);
            if (!out.outDoNothing) {
                keyboardView.setLongPressState(true);
            }
        }
    }
    
    /**
     * Refused when the access gate denies a release check. The sentence is sent as context without
     * the 999-character cut used by syncTextToEngine. The editor state is refreshed after the
     * output is applied.
     */
    public final void onTouchReleased(int operation, PointData[] data, int dataLen, int x,
            int y, boolean isInbox) {
        if (!activationMode && accessGate != null && !accessGate.checkAccess(false)) {
            return;
        }
        cancelRepeat();
        byte[] contextBuffer = null;
        int size = 0;
        String sentence = textEditor.getSentence();
        if (sentence != null && sentence.length() > 0) {
            try {
                if (rtlMode)
                {
                	sentence = TextConverter.getInstance().toEngineText(sentence);
                }
                contextBuffer = sentence.getBytes(RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
                contextBuffer = sentence.getBytes();
            }
            size = contextBuffer.length;
        }
        // Cleared on every release before the engine runs.
        SlideITIME.skipNextDelete = false;
        TransferOut out = JNIEngine.mouseReleased(operation, data, dataLen, x, y, isInbox, false,
                contextBuffer, size);
        if (out != null) {
            applyOutput(out, false);
        }
        textEditor.refreshState();
    }
    
    /**
     * The whole body sits in one try block, so an exception part-way leaves the later fields at
     * their earlier or reset values. The order matters: the language flags are set before
     * CommonData is reset and the dictionary check runs, and the preferences are pushed after
     * isSpecialInput.
     */
    public final void onStartInput(EditorInfo editorInfo) {
        try {
            activationMode = false;
            if (editorInfo != null) {
                // Kept for the enter handling in applyOutput, for isSpecialInput, and for repeat
                // tasks.
                imeOptions = editorInfo.imeOptions;
            }
            try {
                if (context != null && editorInfo != null) {
                    String packageName = context.getPackageName();
                    String packInUse = editorInfo.packageName;
                    // Only this app's own fields can switch on activation mode, and only with the
                    // exact private option string.
                    if (!TextUtils.isEmpty(packInUse) && packageName.equals(packInUse)) {
                        String privateOptions = editorInfo.privateImeOptions;
                        if (!TextUtils.isEmpty(privateOptions) && privateOptions
                                .equals("zendezo.slideit.activation")) {
                            activationMode = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Called on every input start.
            CommonData.setPrecision(99, 70);
            // Reset first so a previous language's right-to-left flags never carry over; they are
            // set again at the end.
            reverseRtlText = false;
            rtlMode = false;
            if (context != null) {
                settings = AppPreferences.getInstance(context);
            }
            if (settings != null) {
                // "non" marks the absence of a second language, and the language mode is then
                // forced to 1.
                if ("non".equals(settings.languageSecond)) {
                    RuntimeSettings.secondLanguageEnabled = false;
                    RuntimeSettings.languageMode = 1;
                } else {
                    RuntimeSettings.secondLanguageEnabled = true;
                }
                if (RuntimeSettings.languageMode == 1) {
                    languageCode = settings.languageFirst;
                } else {
                    languageCode = settings.languageSecond;
                }
                languageIndex = RuntimeSettings.languageMode;
                CommonData.reset();
                CommonData cd = CommonData.getInstance();
                if (cd != null) {
                    String curlang = cd.getCurrentLanguage();
                    // The dictionary is loaded only when the wanted language differs from the one
                    // CommonData reports and is a real language.
                    if (!TextUtils.isEmpty(languageCode) && !languageCode.equals(curlang) && !languageCode.equals("non")) {
                        loadDictionary(true, true);
                    }
                }
                boolean isSpecial = isSpecialInput(editorInfo);
                CommonData.setPreferences(
                        settings.longPressTime,
                        settings.shortcutOption,
                        settings.addonEnabled,
                        settings.oobMenuEnabled,
                        settings.oobMenuForever,
                        isSpecial,
                        settings.vibrateShortcut
                );
                
                int keyboardMode = settings.keyboardMode;
                // Mode 20 acts only once the current time passes the stored "kbdmt" value; it
                // sends the mode key if kbdMode is off and turns the view mode off. Mode 24 turns
                // the view mode on. All other modes go through updateKeyboardMode.
                if (keyboardMode == 20) {
                    long currentTime = System.currentTimeMillis();
                    long wakeTime = AppPreferences.getLongPreference(context, "kbdmt");
                    if (currentTime > wakeTime) {
                        if (!kbdMode) {
                            sendModeKey();
                        }
                        if (keyboardView != null) {
                            keyboardView.setMode(false);
                        }
                    }
                } else if (keyboardMode == 24) {
                    if (keyboardView != null) {
                        keyboardView.setMode(true);
                    }
                } else {
                    SlideITUtil.updateKeyboardMode(context);
                }
                // The services are fetched lazily and only while their setting is on; turning a
                // setting on later takes effect at the next input start.
                if (settings.notificationSound && audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                if (settings.notificationVibrate && vibrator == null) {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                }


                // reverseRtlText follows the reverse setting for all three right-to-left languages.
                // rtlMode, which turns on engine and display conversion, is only set for Arabic
                // and Persian.
                if (languageCode.equals("heb") || languageCode.equals("arb") || languageCode.equals("per")) { 
                	reverseRtlText = settings.reverseRtlText;
                	if (languageCode.equals("arb") || languageCode.equals("per"))
                	{
                      rtlMode = true;
                	}
                }
            }
        } catch (Exception e) {
        }
    }
    
    public final void setTextEditor(TextEditor textEditor) {
        this.textEditor = textEditor;    
    }

    public final void setAccessGate(TrialManager accessGate) {
        this.accessGate = accessGate;    
    }
    
    /**
     * Refused when the gate denies a press check. The engine receives a two-byte code made from
     * the last two characters, the full sentence, and whether the editor state changed. Operation
     * 39 gives feedback before the engine call; other operations give feedback only when the
     * engine returns output.
     */
    public final void onTouchPressed(PointData data, int operation,
            int x, int y, byte finger) {
        if (!activationMode && accessGate != null && !accessGate.checkAccess(true)) {
            return;
        }
        repeatKey = 0;
        // Any press other than operations 40 and 6 leaves selection mode.
        if (SlideITIME.selectionMode && operation != 40
                && operation != 6) {
            SlideITIME.selectionMode = false;
            if (textEditor != null) {
                textEditor.exitSelectionMode();
            }
        }
        if (operation == 39) {
            playKeyFeedback(operation);
        }
        boolean didChange = textEditor.refreshState();
        byte[] contextCode = new byte[2];
        if (textEditor != null) {
            CharSequence lastChars = textEditor.getLastChars(2);
            if (lastChars != null && lastChars.length() > 0) {
                byte[] contextBuffer = null;
                try {
                    if (rtlMode)
                    {
                    	contextBuffer = TextConverter.getInstance().toEngineText(lastChars.toString())
                    	        .getBytes(RuntimeState.charsetName);
                    }
                    else
                    {
                    	contextBuffer = lastChars.toString().getBytes(RuntimeState.charsetName);
                    }
                } catch(UnsupportedEncodingException e) {
                    contextBuffer = lastChars.toString().getBytes();
                }
                // With a one-byte charset, "ab" gives {'a','b'}, and a single "a" gives {10,'a'}.
                // Any other encoded length gives {10,10}, and no text before the cursor gives
                // {32,10}.
                if (contextBuffer != null && contextBuffer.length == 2) {
                    contextCode[0] = contextBuffer[0];
                    contextCode[1] = contextBuffer[1];
                } else if (contextBuffer != null && contextBuffer.length == 1) {
                    contextCode[0] = 10;
                    contextCode[1] = contextBuffer[0];
                } else {
                    contextCode[0] = 10;
                    contextCode[1] = 10;
                }
            } else {
                contextCode[0] = 32;
                contextCode[1] = 10;
            }
        } else {
            Log.e(logTag, "Failed mousePressed mTextEditor = null");
        }
        String sentence = textEditor.getSentence();
        byte[] contextBuffer = null;
        int size = 0;
        if (sentence != null && sentence.length() > 0) {
            try {
                if (rtlMode)
                {
                	sentence = TextConverter.getInstance().toEngineText(sentence);
                }
                contextBuffer = sentence.getBytes(RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
                contextBuffer = sentence.getBytes();
            }
            size = contextBuffer.length;
        }
        
        TransferOut out = JNIEngine.mousePressed(data, operation, x, y, finger, contextCode, contextBuffer, size,
                didChange);
        if (out != null && !out.outDoNothing) {
            if (operation != 39) {
                playKeyFeedback(operation);
            }
            applyOutput(out, false);
        }
        // Any earlier repeat is stopped after the output is applied, and a new task starts only if
        // this press set repeatKey.
        cancelRepeat();
        if (repeatKey > 0) {
            repeatTask = new RepeatTask(textEditor, repeatKey, imeOptions);
            repeatTask.start();
        }
    }
    
    public final void setKeyboardView(ViewKeyboard keyboardView) {
        this.keyboardView = keyboardView;        
    }
    
    /**
     * First sends code 98 with a fixed symbol pair and discards that output, then sends the text
     * (converted in right-to-left mode) as context under code 99 and applies the result.
     */
    public final void sendText(String text) {
        cancelRepeat();
        byte[] contextCode = { 0, 0 };
        byte []symbolData = {32, 32};
        byte[] data = null;
        int size = 0;
        if (text != null && text.length() > 0) {
        	String tempText = text;
        	
            try {
                if (rtlMode)
                {
                	tempText = TextConverter.getInstance().toEngineText(text);
                }
                data = tempText.getBytes(RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
            	data = tempText.getBytes();
            }
            
            size = data.length;
        }
        JNIEngine.callEngine(false, 98, symbolData, 0, 0, null, 0, true, false);
        applyOutput(JNIEngine.callEngine(false, 99, contextCode, 0, 0, data, size, true, false),false);
        keyboardView.invalidate();
    }
    
    /**
     * Pushes both languages and the current index to LanguageSwitcher. languageCode changes only
     * for index 1 or 2, and the right-to-left flags are recomputed by the same rule as
     * onStartInput. Dropping the handler makes the next loadDictionary create a new one.
     * isOnlineMode also resets and re-lays out the keyboard view.
     */
    public final void reloadSettings(boolean isOnlineMode) {
        AppPreferences currentSettings = AppPreferences.getInstance(context);
        rtlMode = false;
        reverseRtlText = false;
        if (currentSettings != null) {
        	LanguageSwitcher.applyLanguage(currentSettings.languageFirst, currentSettings.languageSecond, languageIndex);
        	if (languageIndex == 1) {
        		languageCode = currentSettings.languageFirst;
        	} else if (languageIndex == 2) {
        		languageCode = currentSettings.languageSecond;
        	}
        	if (languageCode.equals("heb") || languageCode.equals("arb") || languageCode.equals("per")) {
        		reverseRtlText  = currentSettings.reverseRtlText;
        		if (languageCode.equals("arb") || languageCode.equals("per"))
            	{
        			rtlMode = true;
            	}
        	}
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadHandler = null;
        } catch (Exception  e) {
        }
        if (isOnlineMode) {
            keyboardView.resetKeyboard();
            keyboardView.requestLayout();
        }
    }
    
    /**
     * Sends a press and a release of engine code 9. When changeCase is set, a long press with one
     * point at (0,0) and a data length of 0 runs between them. The view is redrawn here only when
     * changeCase is off and displayMode is on.
     */
    public final void sendSpecialKey(boolean changeCase, boolean displayMode) {
        try {
            byte[] contextCode = { 0, 0 };
            TransferOut output = JNIEngine.callEngine(true, 9, contextCode, 0, 0, null, 0, true, false);
            if (output != null) {
                applyOutput(output,false);
            }
            if (changeCase) {
                PointData[] points = { new PointData(0, 0) };
                onLongPress(9, points, 0);
            }
            output = JNIEngine.callEngine(false, 9, contextCode, 0, 0, null, 0, true, false);
            if (output != null) {
                applyOutput(output,false);
            }
            if (!changeCase && displayMode) {
                keyboardView.invalidate();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Builds the same two-byte context as onTouchPressed, but without the right-to-left
     * conversion, then sends code 98 and applies the result.
     */
    public final void commitSecondChoice() {
        cancelRepeat();
        keyboardView.setIsTextSecondChoice(false);
        byte[] contextCode = new byte[2];
        if (textEditor != null) {
            CharSequence lastChars = textEditor.getLastChars(2);
            if (lastChars != null && lastChars.length() > 0) {
                byte[] contextBuffer = null;
                try {
                    contextBuffer = lastChars.toString().getBytes(RuntimeState.charsetName);
                } catch(UnsupportedEncodingException e) {
                    contextBuffer = lastChars.toString().getBytes();
                }
                if (contextBuffer != null && contextBuffer.length == 2) {
                    contextCode[0] = contextBuffer[0];
                    contextCode[1] = contextBuffer[1];
                } else if (contextBuffer != null && contextBuffer.length == 1) {
                    contextCode[0] = 10;
                    contextCode[1] = contextBuffer[0];
                } else {
                    contextCode[0] = 10;
                    contextCode[1] = 10;
                }
            } else {
                contextCode[0] = 32;
                contextCode[1] = 10;
            }
        }
        applyOutput(JNIEngine.callEngine(false, 98, contextCode, 0, 0, null, 0, true, false),false);
        keyboardView.invalidate();
    }
    
    /**
     * Returns true once both halves of code 20 have been applied, and false if anything throws;
     * kbdMode itself is updated inside applyOutput.
     */
    public final boolean sendModeKey() {
        try {
            byte[] contextCode = { 0, 0 };
            TransferOut output = JNIEngine.callEngine(true, 20, contextCode, 0, 0, null, 0, true, false);
            if (output != null) {
                applyOutput(output,false);
            }
            output = JNIEngine.callEngine(false, 20, contextCode, 0, 0, null, 0, true, false);
            if (output != null) {
                applyOutput(output,false);
            }
            keyboardView.invalidate();
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Only signals the task through setRunning(false) and drops the reference; it does not wait
     * for the task to stop.
     */
    public final void cancelRepeat() {
        if (repeatTask != null) {
            repeatTask.setRunning(false);
            repeatTask = null;
        }
    }
    
    /**
     * The context must be the SlideITIME service for the casts; any failure is logged. Feedback
     * code 49 uses the standard click sound. The activity gets the current language code as an
     * extra, and the keyboard hides itself afterwards.
     */
    public final void startSpeechToText() {
        if (context != null) {
            try {
                ((SlideITIME) context).dismissPopups();
                playKeyFeedback(49);
                Intent intent = new Intent(context, SpeechToText.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.zendezo.slideit.KeyLanguage", languageCode);
                context.startActivity(intent);
                ((SlideITIME) context).requestHideSelf(0);
            } catch (Exception e) {
                Log.e(logTag, "Failed startSpeechToText " + e.getMessage());
            }
        }
    }
    
    /**
     * Does nothing until onStartInput has fetched a vibrator, which it does only while vibration
     * is enabled.
     */
    public final void vibrateBriefly() {
        try {
            if (vibrator != null) {
                vibrator.vibrate(30);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reflects the last value set by onStartInput or reloadSettings, or "eng" before either runs.
     */
    public final String getLanguageCode() {
        return languageCode;
    }    

    public final boolean isKbdMode() {
        return kbdMode;
    }    

    public final int getImeOptions() {
        return imeOptions;
    }
}
