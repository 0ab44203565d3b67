/*
 * Runs the SlideITIME input method on an EditText in a Robolectric activity and drives it with
 * touch events, so tests can type, slide and read the field's text. The constructor resets static
 * engine and app state with newProcess, stores the second language, creates the service, gives its
 * window a token and calls start. start repeats what Android does when input begins and the
 * keyboard shows, then lays out the keyboard root so key coordinates from KeyboardLayout match
 * touch coordinates. letter, key and symbol turn keys into points; touch, tap, longPress, hold and
 * slide send events through the keyboard view and idle the main looper.
 */
package com.zendezo.slideit.shortcut;

import android.app.Activity;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.RectArea;
import com.zendezo.slideit.dataobject.Symbols;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.RuntimeState;
import com.zendezo.slideit.view.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The input method as Android runs it on a real EditText, behind the trial gate: starting the
 * input view starts the licence check, as SlideITIME does. Touches go through its keyboard view.
 */
public class Keyboard {
	/**
	 * Receives every committed character; text() reads it back.
	 */
	final EditText field;
	public final SlideITIME ime;
	/**
	 * Replaced by each start, so positions must be looked up again after a restart.
	 */
	View view;
	/**
	 * Each touch adds 20 ms, so event times always rise.
	 */
	private long time = SystemClock.uptimeMillis();

	public Keyboard(int imeOptions) throws Exception {
		this(imeOptions, "non");
	}

	/** A keyboard with a second language; a fresh process unless the app ran before. */
	Keyboard(int imeOptions, String secondLanguage) throws Exception {
		this(imeOptions, secondLanguage, SlideITIME.class);
	}

	Keyboard(int imeOptions, String secondLanguage, Class<? extends SlideITIME> service) throws Exception {
		// Runs first so static state from earlier tests or keyboards cannot leak into this one.
		newProcess();
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(app);
		field.setImeOptions(imeOptions);
		app.setContentView(field);
		// Committed before the service is created, so its startup reads the second language.
		app.getSharedPreferences("prefslideit", 0).edit().putString("pref_languagesecond_key", secondLanguage).commit();
		// The field must hold focus before input starts on it.
		field.requestFocus();
		ServiceController<? extends SlideITIME> controller = Robolectric.buildService(service);
		ime = controller.create().get();
		// The window token Android hands the input method before showing its window.
		Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(ime.getWindow(), new Binder());
		start();
	}

	/** Android starting input in the field and showing the keyboard. */
	public void start() throws Exception {
		EditorInfo info = new EditorInfo();
		// The field fills the EditorInfo; packageName is set afterwards so the field does not
		// overwrite it.
		InputConnection connection = field.onCreateInputConnection(info);
		info.packageName = "com.example.notes";
		Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		doStartInput.setAccessible(true);
		// false: a fresh start of input, not a restart.
		doStartInput.invoke(ime, connection, info, false);
		ime.showWindow(true);
		// 400 ms of looper time, so delayed setup posts run before the view is read.
		idle(400);
		view = ime.getKeyboardRoot();
		// Unspecified specs let the view pick its own size; laying it out at the origin makes its
		// coordinates the touch coordinates.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** What a new process of the app starts from: the engine's memory and the static state gone. */
	public static void newProcess() throws Exception {
		for (Field f : JNIEngine.class.getDeclaredFields()) {
			// Non-final statics are reassigned: booleans become false, ints 0, everything else
			// null. Maps and collections that cannot be reassigned are emptied in place.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
			} else if (Map.class.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				((Map<?, ?>) f.get(null)).clear();
			} else if (Collection.class.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				((Collection<?>) f.get(null)).clear();
			}
		}
		// The engine's own starting values: the first language of two, English and none.
		for (String[] start : new String[][] { { "languageFirst", "eng" }, { "languageSecond", "non" } }) {
			Field f = JNIEngine.class.getDeclaredField(start[0]);
			f.setAccessible(true);
			f.set(null, start[1]);
		}
		// Set to 1 to match RuntimeSettings.languageMode below.
		Field mode = JNIEngine.class.getDeclaredField("languageMode");
		mode.setAccessible(true);
		mode.setInt(null, 1);
		CommonData.setPreferences(0, 0, false, false, false, false, false);
		RuntimeSettings.languageMode = 1;
		RuntimeSettings.secondLanguageEnabled = false;
		// letter() decodes key labels with this charset.
		RuntimeState.charsetName = "ISO-8859-1";
		SlideITIME.dictionaryFlags = 0;
		SlideITIME.selectionMode = false;
		SlideITIME.skipNextDelete = false;
		RepeatTask.skipNextEnter = false;
		AppPreferences.clearInstance();
		CommonData.reset();
		Symbols.reset();
	}

	public static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs every task that falls due.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	KeyboardLayout layout() throws Exception {
		Field layout = view.getClass().getDeclaredField("layout");
		layout.setAccessible(true);
		return (KeyboardLayout) layout.get(view);
	}

	/** Centre of the letter key that shows c. */
	Point letter(char c) throws Exception {
		// Each label is one byte c__[i] decoded with the current charset, and i is also the key's
		// index on the layout; an AssertionError follows if no key shows c.
		CommonData letters = CommonData.getInstance();
		for (int i = 0; i < letters.n_class__; i++) {
			String label = new String(new byte[] { letters.c__[i] }, RuntimeState.charsetName);
			if (label.equals(String.valueOf(c))) {
				return layout().getKeyPosition(i);
			}
		}
		throw new AssertionError("no key shows " + c);
	}

	/** Centre of the key of this type on the layout shown. */
	public Point key(int row, int type) throws Exception {
		RectArea key = layout().getKey(row, type);
		// Integer midpoint: for example, left 10 and right 51 give x 30.
		return new Point((key.left + key.right) / 2, (key.top + key.bottom) / 2);
	}

	void touch(int action, Point p) {
		time += 20;
		// Each event uses its own time as its down time, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p.x, p.y, 0));
	}

	public void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		// Runs only the tasks already due.
		idle(0);
	}

	public void type(String letters) throws Exception {
		for (char c : letters.toCharArray()) {
			tap(letter(c));
		}
	}

	/** Holds the point for the long-press time, then lets go. */
	void longPress(Point p) {
		touch(MotionEvent.ACTION_DOWN, p);
		idle(1000);
		touch(MotionEvent.ACTION_UP, p);
		idle(0);
	}

	/** Holds the point for the given real time, as a finger on a repeating key, then lets go. */
	void hold(Point p, long millis) throws Exception {
		touch(MotionEvent.ACTION_DOWN, p);
		// Only wall time passes while sleeping, because the looper's clock stays put; idle(0) then
		// runs whatever the repeating work posted.
		Thread.sleep(millis);
		idle(0);
		touch(MotionEvent.ACTION_UP, p);
		idle(0);
	}

	/** Centre of the symbol button with this index on the symbol layout. */
	Point symbol(int index) throws Exception {
		// The row follows from the index: 0–9 give row 0, 10–18 row 1, the rest row 2, so index 12
		// is looked up on row 1. Half the symbolKey rectangle's size is then added to the point
		// returned.
		Point corner = layout().getKeyCenter(index, index < 10 ? 0 : index < 19 ? 1 : 2);
		Field stamp = KeyboardLayout.class.getDeclaredField("symbolKey");
		stamp.setAccessible(true);
		RectArea button = (RectArea) stamp.get(layout());
		return new Point(corner.x + button.getWidth() / 2, corner.y + button.getHeight() / 2);
	}

	Object viewField(String name) throws Exception {
		// Reads any private field of the keyboard view by name.
		Field f = view.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	/** A slide through the keys of the letters, with a few moves between each two. */
	public void slide(String letters) throws Exception {
		Point from = letter(letters.charAt(0));
		touch(MotionEvent.ACTION_DOWN, from);
		for (int i = 1; i < letters.length(); i++) {
			Point to = letter(letters.charAt(i));
			// Four moves cover each gap in quarter steps, the last landing on the target: from x
			// 100 to x 200 gives 125, 150, 175 and 200.
			for (int s = 1; s <= 4; s++) {
				touch(MotionEvent.ACTION_MOVE, new Point(from.x + (to.x - from.x) * s / 4, from.y + (to.y - from.y) * s / 4));
			}
			from = to;
		}
		touch(MotionEvent.ACTION_UP, from);
		idle(0);
	}

	public String text() {
		return field.getText().toString();
	}
}
