/*
 * Binds a list of ThemeInfo entries to list rows, each showing a label, a new/hot badge, an
 * applied-theme check icon and a preview image set as the row ImageView's background. Previews
 * come either from drawable resources inside installed theme packages, loaded on a plain thread
 * and handed back through imageHandler, or from a local file or a URL, loaded by ThemeImageTask or
 * ThemeConfigTask on the AsyncTask thread pool. Before applying a result, each path compares the
 * ImageView's tag with the tag it was started for, so a recycled row keeps only its latest image.
 * Decoded file previews are kept in bitmapCache per theme label.
 */
package com.sms.nice.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.util.BitmapUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ThemeListAdapter extends BaseAdapter implements
		AbsListView.RecyclerListener {
	public List<ThemeInfo> themes;
	private Context context;
	protected LayoutInflater mInflater;
	/**
	 * Maps a theme label to a one-element array used as a mutable slot, so a slot created by
	 * loadCachedBitmap on the UI thread is later filled by loadPreview on a worker thread; only
	 * the map get/put calls are synchronized, not writes into the slot.
	 */
	private HashMap<String, Bitmap[]> bitmapCache;

	/**
	 * Compared with the preview ImageView's content description in getView; when they match, the
	 * preview is not reloaded for that row.
	 */
	private final String backgroundSetTag = "IMG_BACKGROUND_IS_SET";
	/**
	 * Candidate names of theme preview images.
	 */
	public static final String[] previewNames = { "theme_preview1", "theme_preview",
			"preview", "preview1", "themepreview" };

	/**
	 * whether load theme from theme packages.
	 */
	private boolean loadFromPackages = false;

	/**
	 * fromPackages picks the preview source in setThemeBackground: true reads drawables from theme
	 * packages, false uses a cached bitmap, a local file or a download URL.
	 */
	public ThemeListAdapter(Context ctx, List<ThemeInfo> p, boolean fromPackages) {
		context = ctx;

		bitmapCache = new HashMap<String, Bitmap[]>();
		themes = p;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadFromPackages = fromPackages;
	}

	public int getCount() {
		return themes != null ? themes.size() : 0;
	}

	public Object getItem(int position) {
		return getTheme(position);
	}

	public ThemeInfo getTheme(int position) {
		return themes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.theme_list_item, parent,
					false);
		}
		// A position past the list end returns the inflated or recycled view without binding any
		// data.
		if (position < themes.size()) {
			ThemeInfo t = themes.get(position);
			TextView themeName = (TextView) convertView
					.findViewById(R.id.theme_name);
			themeName.setText(t.label);

			ImageView preView = (ImageView) convertView
					.findViewById(R.id.image_view);
			// A null content description means the preview still has to be loaded for this row.
			if (preView.getContentDescription() == null
					|| !preView.getContentDescription().equals(backgroundSetTag)) {
				setThemeBackground(preView, t, position);
			}

			updateBadge(convertView, t.badge);

			ImageView applyIcon = (ImageView) convertView
					.findViewById(R.id.apply_icon);
			// Only the selected theme shows the check icon; setting GONE on the others removes an
			// icon left over from a recycled row.
			if (t.selected) {
				applyIcon.setImageResource(R.drawable.ic_apply_theme);
				applyIcon.setVisibility(View.VISIBLE);
			} else

			{
				applyIcon.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/**
	 * Called by the list when a row is recycled; clears text, background and icon so the scrapped
	 * row holds no drawable of its old theme, and detaches the drawable's callback so it no longer
	 * refers to the view.
	 */
	public void onMovedToScrapHeap(View view) {
		TextView tv = ViewHolder.findCached(view, R.id.theme_name);
		ImageView preView = ViewHolder.findCached(view, R.id.image_view);
		ImageView applyIcon = ViewHolder.findCached(view, R.id.apply_icon);

		// Clear the views
		if (tv != null) {
			tv.setText(null);
		}


		if (preView != null) {
			// The background is cleared only when a content description was set on the preview.
			if (preView.getContentDescription() != null) {
				Drawable d = preView.getBackground();
				if (d != null) {
					d.setCallback(null);
				}
				preView.setBackgroundDrawable(null);
				preView.setContentDescription(null);
			}
		}

		if (applyIcon != null) {
			applyIcon.setImageDrawable(null);
		}
	}

	private void updateBadge(View view, int badge) {
		View newIcon = view.findViewById(R.id.new_icon);
		View hotIcon = view.findViewById(R.id.hot_icon);

		// 1 marks a new theme, 2 a hot one
		switch (badge) {
		case 1:
			newIcon.setVisibility(View.VISIBLE);
			hotIcon.setVisibility(View.GONE);
			break;

		case 2:
			newIcon.setVisibility(View.GONE);
			hotIcon.setVisibility(View.VISIBLE);
			break;

		default:
			newIcon.setVisibility(View.GONE);
			hotIcon.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Releases every ThemeInfo and empties the list; afterwards themes is null, so getCount
	 * reports 0, and getView or getTheme must not be called again since they read themes directly.
	 */
	public void release() {
		context = null;
		mInflater = null;
		for (ThemeInfo t : themes) {
			t.release();
		}
		themes.clear();
		themes = null;
	}

	/**
	 * Returns the decoded preview for the theme at position, decoding path only when the label's
	 * slot is still empty, and stores it in the slot so a later bind gets it from
	 * loadCachedBitmap. Returns null when position is out of range, the theme is null or decoding
	 * fails.
	 */
	private Bitmap loadPreview(int position, String path) {
		Bitmap bitmap = null;
		if (themes != null && position < themes.size()
				&& themes.get(position) != null) {
			String key = themes.get(position).label;
			Bitmap[] refs;
			synchronized (bitmapCache) {
				refs = bitmapCache.get(key);
				if (refs == null) {
					refs = new Bitmap[1];
					bitmapCache.put(key, refs);
				}
			}
			if (refs[0] == null) {
				// Target size is the base 106×179 scaled by 1.6 and truncated to int: 169×286.
				refs[0] = com.sms.nice.util.ImageUtils.decodeSampledBitmap(path,
						(int) (106 * (float) 1.6),
						(int) (179 * (float) 1.6));
				if (refs[0] == null) {// if loadPreview decode failed, delete it
										// direct.
					try {
						// An undecodable file is removed, so on a later bind fileExists fails and
						// the theme falls back to its previewUrl, if it has one.
						new File(path).delete();
					} catch (Exception e) {
					}
				}
			}
			bitmap = refs[0];
		}

		return bitmap;
	}

	/**
	 * Looks up the slot for a key (callers pass the theme label) and returns whatever bitmap it
	 * holds, which is null until loadPreview fills it. On a miss it registers an empty slot that a
	 * later loadPreview for the same label fills; nothing is registered when themes is null or no
	 * context is found.
	 */
	private Bitmap loadCachedBitmap(String themePackageName) {
		Bitmap bitmap = null;
		Bitmap[] refs;
		synchronized (bitmapCache) {
			refs = bitmapCache.get(themePackageName);
		}
		if (refs == null) {
			if (themes == null) {
				return bitmap;
			}

			Context themeContext = null;
			try {
				// A name that is not an installed package falls back to the adapter's own context
				// instead of ending the lookup.
				themeContext = this.context.createPackageContext(
						themePackageName, Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				themeContext = this.context;
			}
			if (themeContext == null) {
				return bitmap;
			}

			refs = new Bitmap[1];
			synchronized (bitmapCache) {
				bitmapCache.put(themePackageName, refs);
			}

		}

		bitmap = refs[0];
		return bitmap;
	}

	public static boolean fileExists(String fileName) {
		if (fileName == null) {
			return false;
		} else {
			File sampleFile = new File(fileName);
			return sampleFile.exists();
		}
	}

	/**
	 * On a new thread, resolves resName as a drawable of themePackageName through getIdentifier,
	 * scales it to the view's current measured size and posts it to imageHandler together with
	 * itemTag, which imageHandler compares with the view's tag. Failures, such as an unknown
	 * resource name, are only printed.
	 */
	private void loadThemeImageAsync(final Context themeContext,
			final String resName, final String themePackageName,
			final ImageView originalView, final String itemTag) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Drawable obtainedDrawable = themeContext.getResources()
							.getDrawable(
									themeContext.getResources()
											.getIdentifier(resName, "drawable",
													themePackageName));
					if (obtainedDrawable != null) {
						Message msg = imageHandler.obtainMessage();
						BitmapHolder holder = new BitmapHolder();
						holder.drawable = scaleDrawable(obtainedDrawable,
								originalView.getMeasuredWidth(),
								originalView.getMeasuredHeight());
						holder.view = originalView;
						holder.path = resName;
						holder.key = itemTag;
						msg.obj = holder;
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Carries a loaded drawable, its target view and the tag it was requested for from the loader
	 * thread to imageHandler.
	 */
	private class BitmapHolder implements Serializable {
		public ImageView view;
		public Drawable drawable;
		public String path;
		public String key;
	};

	/**
	 * Created with the adapter, so backgrounds are applied on the looper of the thread that built
	 * it; a result is dropped when the view's tag no longer equals the key, which happens once the
	 * row was rebound to another theme.
	 */
	private Handler imageHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message != null) {
				BitmapHolder holder = (BitmapHolder) message.obj;
				if (holder != null) {
					ImageView view = holder.view;
					if (view != null && view.getTag() != null
							&& view.getTag().equals(holder.key)) {
						view.setBackgroundDrawable(holder.drawable);
					}
				}
				// References are cleared after handling so the message object keeps no view or
				// drawable.
				holder.view = null;
				holder.drawable = null;
			}
		};
	};
	
	private Bitmap drawableToBitmap(Drawable drawable) {
		// The intrinsic size sets the bitmap size; opaque drawables use RGB_565 at 2 bytes per
		// pixel, others ARGB_8888 at 4 bytes to keep transparency.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Redraws drawable into a bitmap and stretches it to exactly targetWidth×targetHeight with
	 * independent x and y factors, so aspect ratio is not kept: a 200×400 drawable into a 100×100
	 * view gets factors 0.5 and 0.25. On any exception the original drawable is returned unscaled.
	 */
	private Drawable scaleDrawable(Drawable drawable, int targetWidth, int targetHeight) {
		try {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			Bitmap oldBitmap = drawableToBitmap(drawable);
			Matrix matrix = new Matrix();
			float scaleWidht = ((float) targetWidth / width);
			float scaleHeight = ((float) targetHeight / height);
			matrix.postScale(scaleWidht, scaleHeight);

			Bitmap newBmp = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
			return new BitmapDrawable(newBmp);
		} catch (Exception e) {
			return drawable;
		}

	}
	
	/**
	 * Chooses the preview source and tags view with the key the asynchronous result is later
	 * checked against. Package mode loads a drawable named previewPath or previewPackage from
	 * previewPackage, or theme_preview from packageName; themes with no package name or a built-in
	 * one (own package, theme_compact, theme_color) read previewPath from the app itself.
	 * Otherwise a cached bitmap is shown at once, else the local file is decoded or previewUrl
	 * downloaded. Out-of-memory and other failures leave an empty background.
	 */
	private void setThemeBackground(ImageView view, ThemeInfo t, int position) {
		 try {
         	if (loadFromPackages) {
         		if (t.packageName != null && !t.packageName.equals(context.getPackageName()) 
         				&& !t.packageName.equals("theme_compact")
         				&& !t.packageName.equals("theme_color")) {
         			if (t.previewPackage != null) {
         				Context themeContext = context.createPackageContext(t.previewPackage,
         						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
         				if (t.previewPath != null) {
         					view.setTag(t.previewPath);
         					loadThemeImageAsync(themeContext, t.previewPath, t.previewPackage, view, t.previewPath);
         				} else {
         					view.setTag(t.previewPackage);
         					loadThemeImageAsync(themeContext, t.previewPackage, t.previewPackage, view, t.previewPackage);
         				}
         			} else {
         				Context themeContext = context.createPackageContext(t.packageName,
         						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
         				view.setTag(t.packageName);
         				loadThemeImageAsync(themeContext,"theme_preview", t.packageName, view, t.packageName);
         			}
         		} else {
         			view.setTag(t.previewPath);
					loadThemeImageAsync(context, t.previewPath, context.getPackageName(),
							view, t.previewPath);
         		}
			} else {
				view.setTag(t.label);
				Bitmap bitmap = loadCachedBitmap(t.label);
				if (bitmap == null) {
					if (fileExists(t.previewPath)) {
						loadImageAsync(view, t, position);
					} else if (t.previewUrl != null) {
						// Clears the previous theme's image from the recycled view while the
						// download runs.
						view.setBackgroundResource(0);
						ThemeConfigTask task = new ThemeConfigTask();
						task.setTarget(view);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { t.previewUrl, t.label });
					} else {
						view.setBackgroundResource(0);
					}
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}catch (OutOfMemoryError e) {
			DebugLog.warn("setThemeViewBitmap--OutOfMemoryError!!!");
			System.gc();
			view.setBackgroundResource(0);
		} catch (Exception e) {
			DebugLog.warn("setThemeViewBitmap--LocalOutOfMemoryError!!!");
			view.setBackgroundResource(0);
		}
	}
	
	private void loadImageAsync(ImageView view, ThemeInfo t, int position) {
		ThemeImageTask task = new ThemeImageTask();
		task.setTarget(view);
		task.setPosition(position);
		task.setTheme(t);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Caches findViewById results per row in a SparseArray stored as the row's tag, so later
	 * lookups of the same id skip the view-tree search; a row with no tag gets a new array.
	 */
	static public class ViewHolder {
		static public <T extends View> T findCached(View v, int id) {
			@SuppressWarnings("unchecked")
			SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				v.setTag(viewHolder);
			}

			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = v.findViewById(id);
				viewHolder.put(id, childView);
			}
			@SuppressWarnings("unchecked")
			T t = (T) childView;
			return t;
		}
	}

	/**
	 * Decodes a theme's local preview file through loadPreview on the thread pool; setTarget,
	 * setPosition and setTheme must all be called before execution, and its String params are not
	 * read.
	 */
	public class ThemeImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView target;
		private int position;
		private ThemeInfo theme;

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyBitmap(result);
		}

		protected void applyBitmap(Bitmap bitmap) {
			// Applies only if the view's tag still equals the theme label set by
			// setThemeBackground, with both null counting as a match; otherwise the row was
			// rebound and the bitmap is discarded.
			if (theme.label == null ? target.getTag() != null : !theme.label.equals(target.getTag())) {
				return;
			}
			try {
				if (bitmap == null) {
					target.setBackgroundResource(0);
				} else {
					target.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				target.setBackgroundResource(0);
			}

		}

		public void setTarget(ImageView target) {
			this.target = target;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setTheme(ThemeInfo theme) {
			this.theme = theme;
		}

		protected Bitmap loadInBackground(String... params) {
			return loadPreview(position, theme.previewPath);
		}
	}

	/**
	 * Downloads a preview from the URL in params[0] on the thread pool and shows it only if the
	 * view still carries the tag it had when setTarget was called.
	 */
	public class ThemeConfigTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView target;
		private Object tag;

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadConfigBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyBitmap(result);
		}

		protected void applyBitmap(Bitmap bitmap) {
			if (target != null && (tag == null ? target.getTag() == null : tag.equals(target.getTag()))) {
				target.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

		public void setTarget(ImageView target) {
			this.target = target;
			// The tag is captured here, so setTarget must come after the view's tag is set for
			// this theme, as setThemeBackground does.
			this.tag = target != null ? target.getTag() : null;
		}

		protected Bitmap loadConfigBitmap(String... params) {
			// params order is URL then theme label, matching the array built in
			// setThemeBackground.
			return ThemeConfigService.downloadBitmap(params[0], params[1]);
		}

	}

}
