package com.zendezo.slideit.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class BannerPopupTest {
	private static void drag(View handle, float fromY, float toY) {
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	private static void measure(View keyboard) {
		keyboard.measure(0, 0);
		keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
	}

	@Test
	public void draggingTheResizePopupStoresTheHeightWithinItsBoundsAndRebuildsTheKeyboard() {
		AppPreferences.clearInstance();
		SlideITIME ime = Robolectric.buildService(SlideITIME.class).create().get();
		ime.onInitializeInterface();
		ViewKeyboard keyboard = (ViewKeyboard) ime.onCreateInputView();
		measure(keyboard);
		assertEquals(492, keyboard.getHeight());
		BannerPopup popup = new BannerPopup(ime, keyboard);
		popup.prepare(ime, new ThemeManager(ime).getCurrentTheme(), false);

		// Up by 30 pixels: 522 is stored as (522 - 78 handle) / (138 rows * 3 pixels per unit).
		drag(popup.getContentView(), 100, 70);
		float stored = ime.getSharedPreferences("prefslideit", Context.MODE_PRIVATE)
				.getFloat(ime.getString(R.string.pref_kbdheightportrait_key), 0);
		assertEquals(444f / 414f, stored, 1e-5);
		measure(keyboard);
		assertEquals(527, keyboard.getHeight());

		// 927 pixels pass the upper bound, three fifths of the 1280-pixel screen: nothing changes.
		drag(popup.getContentView(), 500, 100);
		measure(keyboard);
		assertEquals(527, keyboard.getHeight());
	}
}
