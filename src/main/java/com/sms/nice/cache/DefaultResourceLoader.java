/*
 * Loads Android resources through the given context's Resources, overriding the base loader so raw
 * streams can be opened by name, ".xml" suffixes are dropped when resolving references, and other
 * packages' contexts can be created. Stream opening, bitmap decoding and package context creation
 * end in null on failure instead of throwing.
 */
package com.sms.nice.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class DefaultResourceLoader extends ResourceLoader {
	/**
	 * get raw stream
	 */
	@Override
	public InputStream openRawStream(Context context, String resourceName) {
		InputStream is = null;
		
		if (null == is) {
			try {
				// Any failure, such as an unknown name that resolves to id 0, is caught and leaves
				// is null.
				int resId = resolveResourceId("@raw/" + resourceName, context);
				is = context.getResources().openRawResource(resId);
			} catch(Exception e) {
			}
		}
		
		return is;
	}
	/**
	 * resolve a string like this:"@id/languagebuttoncorner_nor", return a resource's id.
	 * @param value: like:@drawable/11.png 
	 */
	@Override
	public int resolveResourceId(String value, Context context) {
		if (null == value) {
			return 0;
		}
		
		// A value not starting with '@' is not a reference and gives -1, kept apart from 0 for
		// null.
		if (value.charAt(0) != '@') {
			return -1; 
		}
		
		// For "@android:drawable/btn", the colon is at 8, so packageName becomes "android" and
		// begin points at the colon; the type is then taken from after the colon up to the slash.
		// Without a colon, begin 0 skips only the '@'.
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
		
		// "@layout/main.xml" looks up the name "main"; other extensions such as ".png" stay in the
		// name.
		if (name.endsWith(".xml"))
			name = name.substring(0, name.length() - ".xml".length());
		
		return context.getResources().getIdentifier(name, resourceType, packageName);	
	}
	

	@Override
	public Bitmap decodeBitmap(Context context, int id, TypedValue value,
			Rect outPadding) {	
		Bitmap bitmap = null; 
		Resources resources = context.getResources(); 
		// Resolving references fills value with the file and density data that openRawResource and
		// decodeResourceStream use to pick the file and scale the bitmap.
		resources.getValue(id, value, true); 
		
		InputStream is = null;
		try {
			is = resources.openRawResource(id, value); 
		} catch (Exception e) {
		}

		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// The target density is read from the static SkinInflater.lcdDensity on each call.
			options.inScreenDensity = SkinInflater.lcdDensity;
			try {
				// When present, nine-patch padding is written into outPadding. Running out of
				// memory is swallowed, so null is returned, as it is when the stream can't be
				// opened.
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

	@Override
	public ColorStateList loadColorStateList(Context context, int id) {
		return context.getResources().getColorStateList(id);
	}
	
	@Override
	public void resolveValue(Context context, int id, TypedValue outValue) {
		context.getResources().getValue(id, outValue, true);
	}

	@Override
	public void release() {
	}
	
	@Override
	public String getResourceName(Context context, int id) {
		return context.getResources().getResourceName(id);
	}
	
	@Override
	public Drawable loadDrawable(Context padding, int mid) {
		return padding.getResources().getDrawable(mid);
	}

	@Override
	public String loadString(Context padding, int id) {
		return padding.getResources().getString(id); 
	}
	
	@Override
	public Integer loadInteger(Context padding, int id) {
		return padding.getResources().getInteger(id); 
	}
	
	@Override
	public Boolean loadBoolean(Context padding, int id) {
		return padding.getResources().getBoolean(id); 
	}
	
	@Override
	public Context createPackageContext(Context padding, String packageName) {
		Context result = null;
		try {
			// CONTEXT_IGNORE_SECURITY allows loading another package's code and resources; an
			// unknown package gives null.
			result = padding.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY); 
		} catch (PackageManager.NameNotFoundException e) {}
		
		return result; 
	}
}
