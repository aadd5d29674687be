/*
 * Gives IActivity a do-nothing base that subclasses extend, overriding only the lifecycle, menu,
 * dialog, key, touch and window callbacks they need. Every void callback has an empty body. Every
 * Boolean callback returns null rather than true or false, and every callback returning a View,
 * Dialog, CharSequence or Object returns null. The only state is the activity reference, set by
 * the constructor and replaceable through setActivity.
 */
package com.obrivio.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obrivio.IActivity;

/**
 * Default no-op implementation of IActivity; callbacks returning Boolean return null.
 */
public abstract class BaseActivityDelegate implements IActivity{
	
	/**
	 * Public and non-final, so subclasses and outside code can read or replace it directly.
	 * Nothing here checks it for null, and no callback in this class reads it.
	 */
	public Activity activity;
	public BaseActivityDelegate(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Points the same delegate at another Activity instance, overwriting the reference the
	 * constructor stored.
	 */
	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * The boxed Boolean gives the result a third state: null is distinct from true and false, so
	 * unboxing this result without a null check throws NullPointerException.
	 */
	@Override
	public Boolean onContextItemSelected(MenuItem item) {
		return null;
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
	}
	
	@Override
	public CharSequence onCreateDescription() {
		return null;
	}
	
	@Override
	public Boolean onCreateOptionsMenu(Menu menu) {
		return null;
	}
	
	/**
	 * Returning null supplies no view for any name, context or attribute set.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public void onLowMemory() {
		
	}
	
	@Override
	public Boolean onOptionsItemSelected(MenuItem item) {
		return null;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onPostResume() {
		
	}
	
	@Override
	public Boolean onPrepareOptionsMenu(Menu menu) {
		return null;
	}
	
	@Override
	public void onRestart() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	/**
	 * The result is always null, so no object is handed over here.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public Boolean onSearchRequested() {
		return null;
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onUserInteraction() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	/**
	 * The deprecation-suppressed dialog hooks and the one-argument overloads below are separate
	 * methods. Overriding onCreateDialog(int, Bundle) leaves onCreateDialog(int) still returning
	 * null, and the same holds for the two onPrepareDialog forms.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	
	@Override
	public void onContentChanged() {
		
	}
	
	@Override
	public Boolean onCreatePanelMenu(int featureId, Menu menu) {
		return null;
	}
	
	@Override
	public View onCreatePanelView(int featureId) {
		return null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	}
	
	@Override
	public Boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return null;
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
	}
	
	/**
	 * Key callbacks return null for every key code and event. A subclass that overrides only
	 * onKeyDown still gets null from onKeyUp, onKeyLongPress and onKeyMultiple.
	 */
	@Override
	public Boolean onKeyDown(int keyCode, KeyEvent event) {
		return null;
	}
	
	@Override
	public Boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return null;
	}
	
	@Override
	public Boolean onKeyUp(int keyCode, KeyEvent event) {
		return null;
	}
	
	@Override
	public void onAttachedToWindow() {
	}
	
	@Override
	public void onDetachedFromWindow() {
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onChildTitleChanged(Activity childActivity, CharSequence title) {
	}
	
	@Override
	public void onTitleChanged(CharSequence title, int color) {
	}
	
	@Override
	public void onUserLeaveHint() {
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public Boolean onMenuItemSelected(int featureId, MenuItem item) {
		return null;
	}

	@Override
	public Boolean onMenuOpened(int featureId, Menu menu) {
		return null;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
	}

	@Override
	public Boolean onPreparePanel(int featureId, View view, Menu menu) {
		return null;
	}

	/**
	 * Touch and trackball events also yield null for every event until a subclass overrides them.
	 */
	@Override
	public Boolean onTouchEvent(MotionEvent event) {
		return null;
	}

	@Override
	public Boolean onTrackballEvent(MotionEvent event) {
		return null;
	}
}
