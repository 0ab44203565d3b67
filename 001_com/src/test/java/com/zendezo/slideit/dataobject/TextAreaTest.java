package com.zendezo.slideit.dataobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeKeys;
import com.zendezo.slideit.theme.ThemeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAreaTest {

	@Test
	public void drawsItsLabelInTheThemeColours() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String folder = "Theme/Clasic/";
		Theme theme = new ThemeParser().parseKeyboardTheme(context.getAssets().open(folder + "ThemeProperties.xml"));
		theme.setSource(2, ThemeKeys.createKeyMap(), folder, folder + "drawable/", context.getPackageName());
		TextArea key = new TextArea(new Point(0, 0), 200, 100, 14, -1, new Point(0, 0), true, true,
				25, 26, 24, -1, "W", 60f);
		key.setBounds(0, 0, 200, 100);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

		key.draw(context.getResources(), new Canvas(bitmap), theme);

		assertEquals(Color.parseColor("#BCAAA4"), bitmap.getPixel(20, 50));
		int labelPixels = 0;
		for (int x = 60; x < 140; x++) {
			for (int y = 10; y < 90; y++) {
				if (bitmap.getPixel(x, y) == theme.getKeyButton().labelColor) {
					labelPixels++;
				}
			}
		}
		assertTrue(labelPixels > 20);
	}
}
