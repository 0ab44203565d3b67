/*
 * Decodes theme images through BitmapFactory and lets the decoder itself apply density scaling.
 * The constructor reads the screen's densityDpi once. loadDrawable uses that value as the target
 * density and picks the source density from mode. loadDrawableFromPath opens a file and passes the
 * stream to loadDrawable, which closes it. Exceptions are swallowed and show up as a null result.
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

public final class DensityDrawableLoader extends DrawableLoader {

	private final int defaultDensity = DisplayMetrics.DENSITY_HIGH;
	/**
	 * Stays 0 when the Resources give no DisplayMetrics, and is then passed on as the target
	 * density.
	 */
	private int densityDpi = 0;
		
	public DensityDrawableLoader(Resources rs, int mode) {
		super();
		this.mode = mode;
		
		DisplayMetrics metrics = rs.getDisplayMetrics();
		
		if (metrics != null) {
			this.densityDpi = metrics.densityDpi;
		}
	}
	
	/**
	 * Lets BitmapFactory rescale while decoding: with density 240 and targetDensity 160, a 300 px
	 * wide image comes out 200 px wide. Returns null if decoding throws.
	 */
	@Override
	public Bitmap decodeStream(InputStream is, int density, int targetDensity) {
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = true;
			options.inScaled = true;
			options.inDensity = density;
			options.inTargetDensity = targetDensity;
			
			bitmap = BitmapFactory.decodeStream(is, null, options);
			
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
				options.inScaled = true;
				options.inDensity = density;
				options.inTargetDensity = targetDensity;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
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
			options.inScaled = true;
			options.inDither = true;		
			
			// Always use target density
			options.inTargetDensity = this.densityDpi;
			
			// Mode 2: the images are drawn for the default density of 240 dpi
			if (this.mode == 2) {
				// On a 160 dpi screen images are scaled by 160/240, so a 240 px wide image becomes
				// 160 px.
				options.inDensity = this.defaultDensity;
			}
			else if (this.mode == 1 
					|| this.mode == 3	
					|| this.mode == 4) {
				// Source and target density are equal here, so pixels map 1:1. Any mode other than
				// 1 to 4 leaves inDensity at its default.
				options.inDensity = this.densityDpi;
			}

			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			
			if (bitmap == null) {
				// Used when the decoder returns no bitmap, reading further from the same stream.
				drawable = Drawable.createFromStream(is, null);
			}
			else {
				drawable = new BitmapDrawable(bitmap);

				try {
					((BitmapDrawable)drawable).setTargetDensity(this.densityDpi);
				}
				catch (Exception e) {}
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
