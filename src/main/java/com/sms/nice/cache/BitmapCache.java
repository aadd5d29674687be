/*
 * Keeps decoded bitmaps and their padding by integer id with a reference count; put stores an
 * entry with count 1, and acquire returns the entry and raises its count.
 */
package com.sms.nice.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;

public class BitmapCache {
	private HashMap<Integer, CacheEntry> cache = new HashMap<Integer, CacheEntry>(); 
	
	public void put(int id, Bitmap bitmap, Rect padding) {
		// A later put for an id already stored, or one with a null bitmap, is ignored.
		if (cache.containsKey(id))
			return; 
		if (bitmap == null)
			return; 
		
		CacheEntry entry = new CacheEntry(); 
		entry.bitmap = bitmap; 
		entry.refCount = 1; 
		entry.padding = padding; 
		cache.put(id, entry); 
	}
	
	public CacheEntry acquire(int id) {
		CacheEntry entry = cache.get(id); 
		if (entry != null) {
			entry.refCount++; 
		}
		
		return entry; 
	}
	
	public class CacheEntry {
		public Bitmap bitmap;
		public Rect padding; 
		int refCount; 
	}
}
