/*
 * Defines the base class for loading theme images, plus static helpers for scaling and saving
 * bitmaps. create picks a concrete loader by platform level and keeps it as a single static
 * instance, so the Resources and mode of the first call stay in effect. Subclasses set mode and
 * read it while decoding.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class DrawableLoader {
	
	protected int mode;
	
	private static DrawableLoader instance = null;
	
	/**
	 * Returns a resized bitmap with rounded dimensions, never below 1 px. For example, a 3x2 image
	 * at 0.2 gives 0.6 and 0.4, which round to 1 and 0, and the 0 is raised to 1. Null input, or a
	 * resize that throws, returns the input unchanged.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		if (bitmap != null) {
			try {
				int width = Math.round(bitmap.getWidth() * scale);
				if (width <= 0) {
					width = 1;
				}
				int height = Math.round(bitmap.getHeight() * scale);
				if (height <= 0) {
					height = 1;
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

			} catch (Exception e) {}
		}
		
		return bitmap;
	}
	
	public abstract Bitmap decodeStream(InputStream is, int density, int targetDensity);
	
	public abstract Bitmap decodeByteArray(byte[] data, int density, int targetDensity);
	
	public abstract Drawable loadDrawable(InputStream is);

	public abstract Drawable loadDrawableFromPath(String path, KeyDrawable key);

	public static DrawableLoader create(Resources rs, int mode) {
		// Once an instance exists, later calls return it and ignore their arguments.
		if (instance == null) {
			int sdkVersion = Build.VERSION_CODES.DONUT;
	        try {
	        	// Build.VERSION.SDK is a string. If it can't be parsed the level stays DONUT,
	        	// which selects the density loader.
	        	sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	        } catch (Exception e) {}

	        if (sdkVersion >= Build.VERSION_CODES.DONUT) { //SDK level high enough?
	        	
	        	instance = new DensityDrawableLoader(rs, mode);
	        
	        }
	         
	        else { // no? use scaled loader
	            
	        	instance = new ScaledDrawableLoader(rs, mode);

	        }
			
		}
		
		return instance;
	}
	/**
     * Save a bitmap to an OutputStream. Auto-close the OutputStream.
     * @param bitmap the bitmap to save as PNG
     * @param os the stream to write to
     * @return true if successful
     */
    public static boolean saveBitmap(Bitmap bitmap, OutputStream os) {
    	boolean success = false;
    	// The stream is closed whenever it isn't null, even when nothing is written.
    	if (bitmap != null && os != null) {
    		try {
    			success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    		}
    		catch (Exception e) {
    			Log.e("DrawableLoader", "Failed saveBitmap " + e.getMessage());
    		}
    		finally {
    			if (os != null) {
    				try {
    					os.close();
    				} catch (Exception e) {
    					Log.e("DrawableLoader", "Failed saveBitmap closing OutputStream " + e.getMessage());
					}
    			}
    		}
    	}
    	else if (os != null) {
    		try {
    			os.close();
    		} catch (Exception e) {
    			Log.e("DrawableLoader", "Failed saveBitmap closing OutputStream " + e.getMessage());
    		}
    	}
    	
    	return success;
    }
	
}
