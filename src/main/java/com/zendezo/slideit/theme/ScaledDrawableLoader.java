/*
 * Decodes theme images at their stored size and then resizes them with scaleBitmap. loadDrawable
 * uses a scale fixed in the constructor and applies it only in mode 2, while decodeStream and
 * decodeByteArray work out their scale on each call. loadDrawableFromPath passes a file stream to
 * loadDrawable, which closes it. Exceptions are swallowed and end in null.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class ScaledDrawableLoader extends DrawableLoader {
	/**
	 * Stays 1.0 unless mode is 2 and the screen density lies between 0.4 and 3.0.
	 */
	private float scale = 1.0f;
	
	public ScaledDrawableLoader(Resources rs, int mode) {
		this.mode = mode;
		this.scale = 1.0f;
		
		if (rs != null) {
			// Mode 2: the images are drawn for 240 dpi and are scaled to the screen density
			if (this.mode == 2) {
				DisplayMetrics dm = rs.getDisplayMetrics();
				if (dm != null) {
					if (dm.density >= 0.4f && dm.density <= 3.0f) {
						// Maps images made for 240 dpi to the screen: density 1.0 (160 dpi) gives
						// 160/240 ≈ 0.667, and density 1.5 gives exactly 1.0.
						this.scale = (dm.density * DisplayMetrics.DENSITY_DEFAULT) / DisplayMetrics.DENSITY_HIGH;
					}
				}
			}
		}
	}
	
	@Override
	public Bitmap decodeStream(InputStream is, int density, int targetDensity) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = true;
			
			bitmap = BitmapFactory.decodeStream(is, null, options);

			// Resizes by targetDensity/density; for example, 120 over 240 halves the image. Equal
			// densities skip the extra copy.
			if (targetDensity != density) {
				bitmap = scaleBitmap(bitmap, ((float)targetDensity) / density);
			}

		} catch (Exception e) {}
		
		return bitmap;
	}

	@Override
	public Bitmap decodeByteArray(byte[] data, int density, int targetDensity) {
		Bitmap bitmap = null;
		
		if (data != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inDither = true;
				
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				
				if (targetDensity != density) {
					bitmap = scaleBitmap(bitmap, ((float)targetDensity) / density);
				}

			} catch (Exception e) {}
		}
		
		return bitmap;
	}
	
	@Override
	public Drawable loadDrawable(InputStream is) {
		Drawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = true;
			
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			
			if (this.scale != 1.0f && this.mode == 2) {
				bitmap = scaleBitmap(bitmap, this.scale);
			}
			
			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
			}
			else {
				// Runs when decoding gives no bitmap, reading further from the same stream.
				// scaleBitmap passes null through, so this also happens in mode 2.
				drawable = Drawable.createFromStream(is, null);
			}
			
		} catch (Exception e) {}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
		
		return drawable;
	}
	
	@Override
	public Drawable loadDrawableFromPath(String path, KeyDrawable key) {
		Drawable drawable = null;
		try {		
			
			File file = new File(path);
			if (file.exists()) {
				drawable = loadDrawable(new FileInputStream(file));
			} 
			
		} catch (Exception e) {}
		
		return drawable;
	}
}
