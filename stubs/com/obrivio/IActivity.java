/*
 * Stand-in for the obrivio ad SDK's IActivity (the SDK is not served by any registry): the
 * activity callbacks an SDK-hosted screen forwards to its delegate. It holds exactly the methods
 * com.obrivio.impl.BaseActivityDelegate overrides.
 */
package com.obrivio;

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

public interface IActivity {
    void setActivity(Activity activity);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    Boolean onContextItemSelected(MenuItem item);
    void onContextMenuClosed(Menu menu);
    CharSequence onCreateDescription();
    Boolean onCreateOptionsMenu(Menu menu);
    View onCreateView(String name, Context context, AttributeSet attrs);
    void onDestroy();
    void onLowMemory();
    Boolean onOptionsItemSelected(MenuItem item);
    void onOptionsMenuClosed(Menu menu);
    void onPause();
    void onPostResume();
    Boolean onPrepareOptionsMenu(Menu menu);
    void onRestart();
    void onResume();
    Object onRetainNonConfigurationInstance();
    void onSaveInstanceState(Bundle outState);
    Boolean onSearchRequested();
    void onStart();
    void onStop();
    void onUserInteraction();
    void onConfigurationChanged(Configuration newConfig);
    Dialog onCreateDialog(int id, Bundle args);
    void onPrepareDialog(int id, Dialog dialog, Bundle args);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onPostCreate(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onContentChanged();
    Boolean onCreatePanelMenu(int featureId, Menu menu);
    View onCreatePanelView(int featureId);
    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
    Boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);
    Dialog onCreateDialog(int id);
    void onPrepareDialog(int id, Dialog dialog);
    Boolean onKeyDown(int keyCode, KeyEvent event);
    Boolean onKeyLongPress(int keyCode, KeyEvent event);
    Boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);
    Boolean onKeyUp(int keyCode, KeyEvent event);
    void onAttachedToWindow();
    void onDetachedFromWindow();
    void onBackPressed();
    void onChildTitleChanged(Activity childActivity, CharSequence title);
    void onTitleChanged(CharSequence title, int color);
    void onUserLeaveHint();
    void onWindowAttributesChanged(WindowManager.LayoutParams params);
    void onWindowFocusChanged(boolean hasFocus);
    Boolean onMenuItemSelected(int featureId, MenuItem item);
    Boolean onMenuOpened(int featureId, Menu menu);
    void onPanelClosed(int featureId, Menu menu);
    Boolean onPreparePanel(int featureId, View view, Menu menu);
    Boolean onTouchEvent(MotionEvent event);
    Boolean onTrackballEvent(MotionEvent event);
}
