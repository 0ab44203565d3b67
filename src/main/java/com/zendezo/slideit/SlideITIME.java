/*
 * Runs the keyboard as an InputMethodService. onCreate registers the speech command receiver and
 * copies the dictionaries on the first start. onInitializeInterface computes the screen metrics
 * and builds the keyboard view. Each onStartInput gives the input handler a new TextEditor, and
 * onStartInputView loads the trial gate, resets the view and reloads the engine after a dictionary
 * replacement. onFinishInputView commits the pending word, closes popups and asks the handler to
 * save the dictionary.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.access.UpdatePreference;
import com.zendezo.slideit.preference.KeyboardState;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.shortcut.InputHandler;
import com.zendezo.slideit.shortcut.TextEditor;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.view.ViewKeyboard;

/**
 * The input method: joins the keyboard view, the input handler, the text editor over the field
 * and the trial gate.
 */
public class SlideITIME extends InputMethodService {
	/**
	 * Bit 2: a language pack replaced a dictionary in use. Bit 4: the dictionary was modified and
	 * is to be saved. Bits 8 and 16: market licence results.
	 */
	public static int dictionaryFlags = 0;
	public static boolean selectionMode = false;
	public static boolean skipNextDelete = false;

	/**
	 * Sent message 2 after a dictionary reload and message 3 whenever the input view finishes.
	 */
	Handler commandHandler;
	InputConnection extraInputConnection;

	private InputHandler inputHandler;
	private ViewKeyboard keyboardView;
	private CommandReceiver commandReceiver;

	/**
	 * Bits only accumulate: with flags 4, notifyChange(2) gives 6.
	 */
	public static void notifyChange(int flag) {
		dictionaryFlags |= flag;
	}

	public static boolean hasFlag(int flag) {
		// True only when every bit of flag is set: hasFlag(6) with flags 4 is false.
		return (dictionaryFlags & flag) == flag;
	}

	public static void resetFlag(int flag) {
		// resetFlag(2) on 6 leaves 4.
		dictionaryFlags &= ~flag;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		commandHandler = new SlideITIMEHandler(this);
		// SpeechToText sends the recognised text to the keyboard through this receiver.
		commandReceiver = new CommandReceiver(this);
		IntentFilter commands = new IntentFilter(SpeechToText.ACTION_COMMAND);
		// From TIRAMISU on, the flag form is used so the receiver takes no broadcasts from other
		// apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, commands, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, commands);
		}
		inputHandler = new InputHandler(this);
		AppPreferences settings = AppPreferences.getInstance(this);
		// First start only; initialized is saved and cached, so later creations skip the copy.
		if (!settings.initialized) {
			SlideITUtil.copyDictionaries(this, getDir("databases", MODE_PRIVATE).getPath() + "/");
			// Language packs installed before the first start get their dictionaries too.
			startService(new Intent(this, LanguagePackInstall.class).setAction("checkinstalllanguage"));
			// Written after the copy and the service start, so if the process dies before this
			// point the next start repeats them.
			AppPreferences.setInitialized(this, true);
			settings.initialized = true;
		}
		UpdatePreference.scheduleUpdateCheck(this);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		super.onDestroy();
	}

	@Override
	public void onInitializeInterface() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenMetrics.dpi = dm.densityDpi;
		ScreenMetrics.screenWidth = dm.widthPixels;
		// The smaller side, so the width is the same in portrait and landscape, e.g. 1080 for a
		// 1080 by 2400 screen.
		ScreenMetrics.layoutWidth = Math.min(dm.widthPixels, dm.heightPixels);
		// The keys are placed on a board 240 units wide that spans the layout width.
		ScreenMetrics.density = ScreenMetrics.layoutWidth / 240f;
		// On a 2400-pixel-high screen this gives a range of 480 to 1440 pixels; integer division
		// rounds down.
		KeyboardState.minKeyboardHeight = dm.heightPixels / 5;
		KeyboardState.maxKeyboardHeight = dm.heightPixels * 3 / 5;
		RuntimeSettings.fontScale = getResources().getConfiguration().fontScale;
		// Android starts input before it asks for the input view: the view is there for the first field.
		keyboardView = new ViewKeyboard(this, inputHandler);
		inputHandler.setKeyboardView(keyboardView);
	}

	@Override
	public View onCreateInputView() {
		return keyboardView;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// A new editor for each input, because the connection belongs to the field being started.
		inputHandler.setTextEditor(new TextEditor(getCurrentInputConnection()));
		inputHandler.onStartInput(attribute);
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		TrialManager accessGate = TrialManager.getInstance(this);
		// The last stored result is restored before the gate goes to the handler and a new check
		// starts.
		accessGate.loadLastCheck();
		inputHandler.setAccessGate(accessGate);
		accessGate.startCheck();
		SlideITUtil.hasSpeechRecognizer(this, false);
		keyboardView.resetKeyboard();
		keyboardView.requestLayout();
		inputHandler.syncTextToEngine();
		// The bit is cleared before the reload, so one replacement causes one reload and one
		// message 2.
		if (hasFlag(2)) { // a language pack replaced a dictionary the keyboard uses
			resetFlag(2);
			JNIEngine.initEngine(true);
			commandHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		// Keeps the word in the field and ends its candidate words (this also cancels a repeat).
		inputHandler.commitSecondChoice();
		dismissPopups();
		// Saves the dictionary if words or shortcuts were added (message 3, bit 4 of dictionaryFlags).
		commandHandler.sendEmptyMessage(3);
	}

	public View getKeyboardRoot() {
		return keyboardView;
	}

	/** Closes the popup the keyboard opened over the field, with the keyboard's cached drawing. */
	public void dismissPopups() {
		// Null until onInitializeInterface has run.
		if (keyboardView != null) {
			keyboardView.releaseResources();
		}
	}

	/** Called with null when a speech result was handled; nothing reads the handler. */
	void setSttHandlerRunning(Handler handler) {
	}
}
