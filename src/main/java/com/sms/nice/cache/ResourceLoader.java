/*
 * Base loader that reads resources from the passed context's own Resources; subclasses override
 * methods to change the source. Here openRawStream and createPackageContext just return null and
 * release does nothing, while resolving ids, decoding bitmaps and the load methods go to the
 * context's Resources directly.
 */
package com.sms.nice.cache;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceLoader {

	public InputStream openRawStream(Context context, String fileName) {
		return null;
	}
	
	/**
	 * Unlike the default loader, this keeps any ".xml" suffix in the name given to getIdentifier.
	 */
	public int resolveResourceId(String value, Context context) {
		if (null == value) {
			return 0;
		}
		
		if (value.charAt(0) != '@') {
			return -1; 
		}
		
		// "@android:color/white" gives package "android", type "color", name "white"; without a
		// colon the calling context's package is used and the type starts right after the '@'.
		int slash = value.indexOf(":"); 
		int begin = 0; 
		String packageName = context.getPackageName();
		if (slash != -1) {
			begin = slash;
			packageName = value.substring(1, slash); 
		}
		
		slash = value.indexOf("/"); 
		String resourceType = value.substring(begin + 1, slash); 			
		String name = value.substring(slash + 1);
		
		return context.getResources().getIdentifier(name, resourceType, packageName);	
	}

	public Bitmap decodeBitmap(Context context, int id, TypedValue value,
			Rect outPadding) {	
		Bitmap bitmap = null; 
		Resources resources = context.getResources(); 
		// The value is filled before the stream is opened so the decoder knows the resource's file
		// and density.
		resources.getValue(id, value, true); 
		
		InputStream is = null;
		try {
			is = resources.openRawResource(id, value); 
		} catch (Exception e) {
		}

		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// The target density comes from the static SkinInflater.lcdDensity.
			options.inScreenDensity = SkinInflater.lcdDensity;
			
			try {
				// An OutOfMemoryError, like a stream that can't be opened, leaves bitmap null; the
				// stream is closed after decoding either way.
				bitmap = BitmapFactory.decodeResourceStream(resources, value, is, outPadding, options); 
			} catch (OutOfMemoryError e) {
			}

			if (is != null)
				try {
					is.close(); 
				} catch (IOException e) {}
		}
		
		return bitmap; 
	}

	public ColorStateList loadColorStateList(Context context, int id) {
		return context.getResources().getColorStateList(id);
	}
	
	public void resolveValue(Context context, int id, TypedValue outValue) {
		context.getResources().getValue(id, outValue, true);
	}

	public void release() {
	}
	
	public String getResourceName(Context context, int id) {
		return context.getResources().getResourceName(id);
	}
	
	public Drawable loadDrawable(Context padding, int mid) {
		return padding.getResources().getDrawable(mid);
	}

	public String loadString(Context padding, int id) {
		return padding.getResources().getString(id); 
	}
	
	public Integer loadInteger(Context padding, int id) {
		return padding.getResources().getInteger(id); 
	}
	
	public Boolean loadBoolean(Context padding, int id) {
		return padding.getResources().getBoolean(id); 
	}
	
	public Context createPackageContext(Context padding, String packageName) {
		return null; 
	}
}
