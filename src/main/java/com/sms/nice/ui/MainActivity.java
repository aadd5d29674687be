/*
 * Hosts the conversation list screen: a toolbar with search and an overflow popup, a left
 * navigation drawer, the inbox appearance (wallpaper, blur, toolbar and status bar colours) and a
 * sponsored ad slot. onCreate builds the toolbar and drawer at once, but creates the
 * ConversationListFragment 50 ms later, then rebuilds the options menu and, for users who have not
 * purchased, requests an ad on a worker thread that hands the result back on the UI thread. The
 * stateSaved flag, set by state saving and onDestroy, stops that delayed step. onResume re-reads
 * the appearance settings every time, and the private box state in privateBoxUnlocked is shared
 * with the fragment through the ConversationListCallback methods.
 */
package com.sms.nice.ui;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.analytics.agent.Analytics;
import com.obrivio.BatNativeAd;
import com.sms.nice.DefaultSmsHelper;
import com.sms.nice.R;
import com.sms.nice.ad.AdConfig;
import com.sms.nice.billing.prime.BillingChecker;
import com.sms.nice.blocker.BlockerActivity;
import com.sms.nice.cache.AbConfigGroup;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.TelephonyHelper;
import com.sms.nice.data.Conversation;
import com.sms.nice.drawerlayout.DrawerLayout;
import com.sms.nice.drawerlayout.DrawerToggle;
import com.sms.nice.drawerlayout.NavigationFragment;
import com.sms.nice.favourite.FavouriteActivity;
import com.sms.nice.lib.ui.MenuItemAdapter;
import com.sms.nice.security.LockPatternActivity;
import com.sms.nice.security.SecurityUtils;
import com.sms.nice.security.pin.KeyguardPinActivity;
import com.sms.nice.snapmessage.MediaFiles;
import com.sms.nice.store.ThemeTabActivity;
import com.sms.nice.stylepicker.StylePickerActivity;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;
import com.sms.nice.ui.settings.StrangerNotificationConfigActivity;
import com.sms.nice.util.ActivityTracker;
import com.sms.nice.util.BlurUtils;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.DeleteAllTask;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;

/**
 * Acts as the search item's click listener, the drawer's listener, the navigation fragment's
 * attach target and the conversation fragment's callback, so those components call back into the
 * state held here.
 */
public class MainActivity extends AppCompatActivity
        implements MenuItem.OnMenuItemClickListener, DrawerLayout.DrawerListener
        , NavigationFragment.NavigationAttachListener, ConversationListFragment.ConversationListCallback {

    /**
     * Shared handler for the double-tap window; the same instance must post and remove
     * resetTapRunnable or the removal has no effect.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true once BlurUtils reports success, so the pre-draw listener stops blurring on
     * every frame; applyAppearance resets it to false.
     */
    private boolean backgroundBlurred = false;
    private boolean backgroundEnabled = false;
    private boolean blurEnabled = false;
    /**
     * True between a first toolbar tap and the end of the 800 ms window, during which a second tap
     * counts as a double tap.
     */
    private boolean tapPending = false;
    /**
     * Flipped on each double tap and chooses which way the next double tap switches the
     * appearance.
     */
    private boolean toolbarDimmed = false;
    /**
     * Wallpaper drawable from MessageUtils.loadWallpaper, loaded once and reused by later
     * applyBackground calls, then freed in recycleBackground.
     */
    private Drawable blurredBackground;
    private ThemeManager themeManager;
    private Thread backgroundThread;
    /**
     * Set when the private box is opened, reported through isStrangerMode, cleared in onResume
     * while the lock is still required and again in onDestroy.
     */
    private boolean privateBoxUnlocked = false;
    private boolean isPurchased;
    private AdConfig.AdBean adRequest;
    private BatNativeAd batNativeAd;
    /**
     * True after onSaveInstanceState or onDestroy; the delayed fragment commit in onCreate returns
     * early while it is set.
     */
    private boolean stateSaved;
    /**
     * View count returned by MessageUtils.incrementMainViewTimes and later passed to
     * MessageUtils.shouldShowAd.
     */
    private int adConfig;
    private final int translucentColor = 0x6C000000;
    private final int opaqueBlack = 0xFF000000;
    /**
     * Length of the double-tap window in milliseconds, used by toolbarClickListener.
     */
    private final int doubleTapTimeout = 800;
    /**
     * Delay in milliseconds before onResume restores the scrim colour that onStop cleared.
     */
    private final int scrimDelay = 200;
    /**
     * Static, so it is shared by every instance; closeDrawerIfOpen acts only while it is false,
     * and onDrawerOpened sets it back to false.
     */
    public static boolean drawerClosed = false;
    /**
     * Submitting a query opens SearchActivity with the text in the "query" extra and collapses the
     * search view; returning false on text changes leaves the SearchView to its default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SearchActivity.class);
            intent.putExtra("query", query);
            startActivity(intent);
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    private LinearLayout rootLayout;
    /**
     * Index of the last chosen popup row; -1 means none yet, and measureMenuWidth clamps it to 0.
     */
    private int selectedPosition = -1;
    /**
     * Reused buffer that receives the popup background's padding in measureMenuWidth.
     */
    private Rect paddingRect = new Rect();
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ListAdapter popupAdapter;
    /**
     * FrameLayout created lazily and passed as the parent to adapter.getView so row views can be
     * built and measured without being attached.
     */
    private ViewGroup measureParent;
    private DropDownPopup overflowPopup;
    /**
     * Routes popup rows by the ids given in prepareOverflowPopup: 101 marks all conversations
     * read, 102 shows the delete-all dialog, 103 opens the stranger notification settings; any
     * other id does nothing.
     */
    private MenuActionListener menuActionListener = new MenuActionListener() {
        @Override
        public void onMenuAction(MenuItemAdapter.MenuItemData action) {
            switch (action.id) {
                case 101:
                    if (conversationFragment != null) {
                        conversationFragment.markAllRead();
                    }
                    break;
                case 102:
                    DeleteAllTask.showDeleteAllDialog(MainActivity.this);
                    break;
                case 103:
                    StrangerNotificationConfigActivity.start(MainActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
    private ConversationListFragment conversationFragment;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private NavigationFragment navigationFragment;
    private Drawable searchIcon;

    private DrawerToggle drawerToggle;
    private Drawable backArrow;
    /**
     * Static record of the toolbar mode: set to 1 in onCreate and updated by setNavigationMode
     * only when a drawer toggle exists.
     */
    public static int navigationMode = 0;
    /**
     * Delay in milliseconds before onCreate creates the conversation fragment and starts the ad
     * request.
     */
    private final int startDelay = 50;
    /**
     * Runs before every draw of the root layout until a blur succeeds; it acts only when the
     * background is a BitmapDrawable, and a thrown exception leaves backgroundBlurred false so the
     * next frame tries again. It stays registered until onStop or a double tap removes it, and
     * returns true so drawing is never cancelled.
     */
    private ViewTreeObserver.OnPreDrawListener blurPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!backgroundBlurred) {
                android.graphics.drawable.Drawable background = rootLayout.getBackground();
                if (background instanceof BitmapDrawable) {
                    BitmapDrawable bmpDrawable = (BitmapDrawable) background;
                    try {
                        backgroundBlurred = BlurUtils.applyBlur(bmpDrawable.getBitmap(), rootLayout, getResources());
                    } catch (Exception e) {
                        backgroundBlurred = false;
                        e.printStackTrace();
                        DebugLog.error("setNavigationBackground:" + e);
                    }
                    toolbar.setBackgroundColor(0x3C000000);
                }
            }
            return true;
        }
    };

    // A double tap on the toolbar toggles the background appearance
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored unless both the background and the blur preferences are on, and
            // both flags are refreshed by applyAppearance.
            if (blurEnabled && backgroundEnabled) {
                // Second tap inside the window: cancel the pending reset so the next tap starts a
                // new pair.
                if(tapPending) {
                    handler.removeCallbacks(resetTapRunnable);
                    tapPending = false;
                    // From the dimmed state, applyAppearance(false) registers the blur listener
                    // again and sets the translucent toolbar; the other branch calls
                    // applyAppearance(true), which re-sets the wallpaper and window flags but
                    // skips the toolbar branch, so no new blur is scheduled.
                    if (toolbarDimmed) {
                        applyAppearance(false);
                    } else {
                        // Prevent re-application of the blur-effect
                        if (rootLayout != null)
                            rootLayout.getViewTreeObserver().removeOnPreDrawListener(blurPreDrawListener);
                        applyAppearance(true);
                    }

                    toolbarDimmed = !toolbarDimmed;
                } else {
                    // First tap: open the 800 ms window; resetTapRunnable clears tapPending if no
                    // second tap arrives in time.
                    handler.postDelayed(resetTapRunnable, doubleTapTimeout);
                    tapPending = true;
                }
            }
        }
    };

    /**
     * Ends an unanswered first tap so that a much later tap starts a new pair.
     */
    private Runnable resetTapRunnable = new Runnable() {
        @Override
        public void run() {
            tapPending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and launches the style picker on top of this screen only on
        // the launch where consumeFirstShowStylePicker returns true.
        if (MessageUtils.consumeFirstShowStylePicker(this)) {
            Intent intent = new Intent(this, StylePickerActivity.class);
            startActivity(intent);
        }
        super.onCreate(savedInstanceState);
        stateSaved = false;
        setContentView(R.layout.main_activity);

        // themeManager must be set before setupToolbar, which queries isContextSet.
        themeManager = ThemeManager.getInstance(getApplicationContext());
        setupToolbar();
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        searchIcon = ThemeManager.getInstance(this).loadDrawable("Drawable", "searchicon", 0, this);
        navigationMode = 1;
        adConfig = MessageUtils.incrementMainViewTimes(this);
        // The fragment is created after the 50 ms delay; if state was saved in the meantime, the
        // commit is skipped rather than risk a transaction after the save, and
        // commitAllowingStateLoss covers the remaining window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(stateSaved) {
                    return;
                }
                FragmentManager fragmentManager = getFragmentManager();
                conversationFragment = new ConversationListFragment();
                fragmentManager.beginTransaction().replace(R.id.container,
                        conversationFragment).commitAllowingStateLoss();
                // The menu was first built without the fragment; Search needs it.
                invalidateOptionsMenu();
                // The purchase check happens here, so isPurchased is false until the delayed task
                // runs; requestAdIfNeeded checks it again on the worker thread.
                isPurchased = BillingChecker.isPurchased(MainActivity.this);
                if (!isPurchased) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            requestAdIfNeeded();
                        }
                    }).start();
                } else {
                    // Purchased users get a null ad bean so the fragment shows no ad slot.
                    if(conversationFragment != null) {
                        conversationFragment.setAdBean(null);
                    }
                }
            }
        }, startDelay);
        // Registered with ActivityTracker here and removed in onDestroy.
        ActivityTracker.addActivity(this);
    }

    @Override
    protected void onResume() {
        ActivityTracker.onActivityResumed(this);
        super.onResume();
        // Back from the private box's lock screen: the box stays shut unless it was passed.
        if (privateBoxUnlocked && SecurityUtils.isLockRequired(this, SecurityUtils.LockType.PRIVATE_BOX)) {
            privateBoxUnlocked = false;
        }
        // Shows the tip dialog only while MessageUtils.isFirstOpen is true.
        showTipDialog();
        stateSaved = false;
        // Sets the static app context for TelephonyHelper if needed and initialises the dual-SIM
        // detector on every resume.
        initLogging();
        if(toolbar != null) {
            // The double-tap listener is attached on each resume.
            toolbar.setOnClickListener(toolbarClickListener);
        }

        // Closes a drawer left open when the user went to another screen, through the drawerClosed
        // guard.
        closeDrawerIfOpen();

        // Restores the dimming scrim that onStop cleared to 0, on a fresh Handler after a 200 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setScrimColor(0x99000000);
            }
        }, scrimDelay);
        // Re-reading the preferences on every resume makes changes made in the settings screens
        // visible on return.
        applyAppearance(false);

        Analytics.onResume(this);
    }

    /**
     * The dialog is shown once: setNotFirstOpen runs right after show(), and confirming it opens
     * the drawer so the sidebar menu is shown. On one device brand a permission dialog from the
     * settings screen is also shown.
     */
    private void showTipDialog() {
        if (this != null && MessageUtils.isFirstOpen(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.menu_tip_layout, null);
            builder.setView(dialogView).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }).show();
            MessageUtils.setNotFirstOpen(this);
            if (TextUtils.equals("Xiaomi", Build.BRAND)) {
               MessagingPreferenceActivity.showXiaomiPermissionDialog(this);
            }
        }
    }

    /**
     * Runs on the worker thread started in onCreate; no ad is requested for purchased users or
     * when MessageUtils.isNoNetwork reports no connection.
     */
    private void requestAdIfNeeded() {
        if (!isPurchased && this != null) {
            if (!MessageUtils.isNoNetwork(this)) {
               showAdIfEligible();
            }
        }
    }

    /**
     * Closes the left drawer and refreshes the navigation list, then sets drawerClosed so repeat
     * calls do nothing until onDrawerOpened clears it.
     */
    private void closeDrawerIfOpen() {
        if (drawerLayout != null && !drawerClosed) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            if (navigationFragment != null) {
                navigationFragment.refresh();
            }
            drawerClosed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // backgroundThread is interrupted and dropped if one was set.
        if (backgroundThread != null) {
            backgroundThread.interrupt();
            backgroundThread = null;
        }
        Analytics.onPause(this);
    }

    /**
     * Removes the blur listener, closes the drawer and sets the scrim to 0 (fully transparent);
     * onResume puts the scrim colour back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(rootLayout != null) {
            // Prevent re-application of the blur-effect
            rootLayout.getViewTreeObserver().removeOnPreDrawListener(blurPreDrawListener);
        }
        closeDrawerIfOpen();
        if (drawerLayout!=null) {
            drawerLayout.setScrimColor(0);
        }
    }

    /**
     * Detaches the drawable from the root layout before recycling its bitmap so the view is not
     * left drawing a recycled bitmap; setCallback(null) drops the drawable's link to the view.
     * blurredBackground is assumed to be a BitmapDrawable.
     */
    private void recycleBackground() {
        if (blurredBackground != null && ((BitmapDrawable)blurredBackground).getBitmap() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(null);
            } else {
                rootLayout.setBackgroundDrawable(null);
            }

            blurredBackground.setCallback(null);
            ((BitmapDrawable)blurredBackground).getBitmap().recycle();
            blurredBackground = null;
            System.gc();
        }
    }
    /**
     * TelephonyHelper.appContext is written only when still null; DetectorFactory.init runs on
     * every call.
     */
    private void initLogging() {
        if(TelephonyHelper.appContext == null) {
            TelephonyHelper.appContext = this.getApplicationContext();
        }
        DetectorFactory.init(getApplicationContext());
    }

    /**
     * Reads the background, blur, random colour, colour theme and style settings, applies the
     * wallpaper, then styles the toolbar or root background and finally the window bars. With
     * reapply true the toolbar and background branch is skipped and only the wallpaper and the
     * window part run.
     */
    @SuppressWarnings("ResourceType")
    private void applyAppearance(boolean reapply) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        backgroundEnabled = preferences.getBoolean("inbox_ui_background", false);
        blurEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("inbox_ui_background_blur", false);
        boolean isRandomColor =  MessageUtils.isRandomColorEnabled(this);
        boolean isColorTheme = MessageUtils.isColorThemeEnabled(this);
        int selectedStyle = MessageUtils.getStyleIndex(this);
        // For example, random colour on and colour theme off gives 0; in every other case the
        // saved theme colour is used.
        int chosenColor = isRandomColor && !isColorTheme? 0 : MessageUtils.getThemeColor(this);

        applyBackground(backgroundEnabled);
        // Only re-apply blur when assigning a custom background-image
        backgroundBlurred = false;

        if (!reapply) {
            // Background with blur: the listener blurs on the next draw and the toolbar becomes a
            // translucent black so the wallpaper shows through.
            if (blurEnabled && backgroundEnabled) {
                rootLayout.getViewTreeObserver().addOnPreDrawListener(blurPreDrawListener);
                toolbar.setBackgroundColor(0x3C000000);
            } else if (!blurEnabled && backgroundEnabled) {
                toolbar.setBackgroundColor(0x3C000000);
            } else if (!themeManager.isContextSet()){
                if (selectedStyle == 0 && !isColorTheme) {
                    int color = getResources().getColor(R.color.primary);
                    toolbar.setBackgroundColor(color);
                } else if (selectedStyle > 0 && !isColorTheme) {
                    // Resource ids are copied out so the TypedArray can be recycled; for example,
                    // selectedStyle 2 uses the third entry, and an index past the end leaves the
                    // toolbar unchanged.
                    TypedArray array = getResources().obtainTypedArray(R.array.appearance_style_toolbar_background);
                    int[] styleIds = new int[array.length()];
                    for (int i = 0; i < styleIds.length; i++) {
                        styleIds[i] = array.getResourceId(i, 0);
                    }
                    if (selectedStyle < styleIds.length && toolbar != null) {
                        Drawable drawable = getResources().getDrawable(styleIds[selectedStyle]);
                        if (drawable != null) {
                            toolbar.setBackgroundDrawable(drawable);
                        }
                    }
                    array.recycle();
                } else {
                    toolbar.setBackgroundColor(chosenColor);
                }

            } else {
                // With a theme package set, the theme's background goes on the root layout; a null
                // drawable leaves the current background.
                Drawable drawable = ThemeManager.getInstance(this).getThemedBackground(this);
                if (drawable != null) {
                    rootLayout.setBackgroundDrawable(drawable);
                }
            }
        }
        final Window window = this.getWindow();

        // With a wallpaper on API 21 and up, content is laid out behind the system bars, the
        // status bar becomes translucent black and the navigation bar transparent; API 19 and 20
        // use the translucent status flag instead.
        if (backgroundEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(translucentColor);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {

            // Without a wallpaper, the status bar is coloured only on API 21 and up; lower
            // versions keep the window's defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (themeManager.isContextSet()) {

                    if (toolbar.getContentDescription() != null) {
                        // The toolbar's content description must hold a decimal integer colour
                        // string, because it is parsed with Integer.parseInt.
                        int color = Integer.parseInt((String) toolbar.getContentDescription());
                        MessageUtils.setStatusBarColor(this, color);
                    } else {
                        window.setStatusBarColor(opaqueBlack);
                    }

                } else if ( isRandomColor && !isColorTheme) {
                    window.setStatusBarColor(getResources().getColor(R.color.primary_pressed));
                } else if (isColorTheme) {
                    MessageUtils.setStatusBarColor(this, chosenColor);
                } else {
                    // Style 0 leaves the status bar colour untouched, and a style index beyond the
                    // colour array does the same.
                    if (selectedStyle != 0) {
                        int[] styleColors = getResources().getIntArray(R.array.appearance_style_status_bar_color);
                        if (styleColors.length > selectedStyle) {
                            int statusBarColor = styleColors[selectedStyle];
                            window.setStatusBarColor(statusBarColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * When enabled, the wallpaper is loaded only if nothing is cached yet, and a null result
     * leaves the old background; when disabled, the root becomes plain white while the cached
     * drawable is kept for later.
     */
    private void applyBackground(boolean backgroundEnabled) {
        if (backgroundEnabled) {
            if (rootLayout != null) {
                if (blurredBackground == null) {
                    blurredBackground = MessageUtils.loadWallpaper(this, 100, null);
                }
                if (blurredBackground != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.setBackground(blurredBackground);
                    } else {
                        rootLayout.setBackgroundDrawable(blurredBackground);
                    }
                }
            }
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * setIntent makes later getIntent calls return the newest intent, which is also passed to the
     * fragment if it already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (conversationFragment != null) {
            conversationFragment.handleNewIntent(intent);
        }
    }

    /**
     * Marks state as saved so the delayed fragment commit from onCreate is skipped.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        stateSaved = true;
    }

    /**
     * Clears the saved flag again once restored state has been applied.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }
    /**
     * Must run after setContentView, because it looks up the toolbar and drawer. It puts a custom
     * title view at the right, colours the drawer arrow white or with the theme's colour, and adds
     * both the drawer toggle and this activity as drawer listeners.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        ViewGroup toolBarTitle = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.conversation_list_actionbar, null);
        getSupportActionBar().setDisplayOptions(16, 16);
        getSupportActionBar().setCustomView(toolBarTitle, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        int arrowColor = Color.WHITE;
        if (themeManager.isContextSet()) {
            arrowColor = ThemeManager.getInstance(this).resolveColor("Color", "arrow", 0, this);
            themeManager.applySkin(toolbar, "ConversationList.Toolbar", 0, this);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close, arrowColor);
        drawerToggle.setMode(getNavigationMode());
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(this);
        ViewCompat.setElevation(toolbar, 5);
    }
    /**
     * Mode 1 hands a null indicator to the toggle; mode 2 shows a back arrow, loaded once and
     * cached, and the strangers title. Other values are recorded only, and nothing changes while
     * drawerToggle is null.
     */
    private void setNavigationMode(int mode) {
        if (drawerToggle != null){
            if (mode == 1) {
                drawerToggle.setHomeIndicator(null);
            } else if (mode == 2) {
                if (backArrow == null) {
                    backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back);
                }
                drawerToggle.setHomeIndicator(backArrow);
                toolbar.setTitle(R.string.strangers_message);
            }
            navigationMode = mode;
        }
    }

    /**
     * Called by the navigation fragment with the tapped sidebar row.
     */
    @Override
    public void onItemSelected(int position) {
        onSidebarItemSelected(position);
    }

    /**
     * Rebuilt from scratch on every call. Search is added only after the fragment exists and
     * outside stranger mode, which is why onCreate invalidates the menu after creating the
     * fragment. The overflow button is added only when this is the default SMS app, as an
     * always-shown item whose custom view opens the popup.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (conversationFragment != null && !conversationFragment.isStrangerMode()) {
            getMenuInflater().inflate(R.menu.conversation_list_menu, menu);
            menu.findItem(R.id.menu_search).setIcon(getResources().getDrawable(R.drawable.ic_menu_search_holo_dark));
            searchMenuItem = menu.findItem(R.id.menu_search);
            searchMenuItem.setOnMenuItemClickListener(this);

            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(queryListener);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setIconifiedByDefault(true);
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            if (null != searchManager) {
                SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
                searchView.setSearchableInfo(info);
            }
            if (searchIcon != null) searchMenuItem.setIcon(searchIcon);
        }

        if (DefaultSmsHelper.isDefaultSmsApp(this)) {
            LinearLayout actionLayout = new LinearLayout(this);
            LinearLayout.LayoutParams imageLayoutParams = null;
            ImageView overflowMenuIcon = new ImageView(this);
            if (themeManager.isContextSet()) {
                AbConfigGroup abConfig = themeManager.getAbConfig();
                // Theme configs with a style below 1 get a fixed square icon size; otherwise the
                // icon wraps its content.
                if (abConfig != null && abConfig.getStyle() < 1) {
                    final int menuIconSize = getResources().getDimensionPixelOffset(R.dimen.menu_icon_more);
                    imageLayoutParams = new LinearLayout.LayoutParams(menuIconSize, menuIconSize);
                }
                overflowMenuIcon.setImageDrawable(themeManager.loadDrawable("Drawable", "composemessage_menu_more", 1, this));
            } else {
                overflowMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo));
            }
            if (imageLayoutParams == null) imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.conversation_menu_icon_margin);
            actionLayout.addView(overflowMenuIcon, imageLayoutParams);
            menu.add(0, Menu.FIRST + 99, 0, R.string.local_invisible_directory)
                    .setActionView(actionLayout)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareOverflowPopup();
                    toggleDropDownList(v);
                }
            });
        }
        return true;
    }

    /**
     * Only logs the search tap; returning false lets the menu item's normal handling, such as
     * expanding the search view, go on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search: {
                Analytics.logEvent(this, "click_search");
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Expands the toolbar search view in place of the system search UI and reports the request as
     * handled.
     */
    @Override
    public boolean onSearchRequested() {
        if (searchMenuItem != null) {
            searchMenuItem.expandActionView();
        }
        return true;
    }

    // The sidebar entries are ordered differently when bubble mode is enabled
    private void onSidebarItemSelected(int position) {
        // For example, position 2 opens the snap message screen in bubble mode and the private box
        // otherwise; position 7 is always rate-app, and unknown positions do nothing.
        boolean isBubbleMode = BubbleUtil.isBubbleEnabled(this);

        switch (position) {
            case 0: {
                Intent i = new Intent(this, MessagingPreferenceActivity.class);
                // Request code -1 means no result is expected back.
                startActivityIfNeeded(i, -1);
                Analytics.logEvent(this, "click_sidebar_setting");
                break;
            }

            case 1:
                 // theme store
                ThemeTabActivity.start(this);
                Analytics.logEvent(this, "click_sidebar_theme_store");
                break;

            case 2:
                if (isBubbleMode) {
                    openSnapMessage();
                } else {
                    openPrivateBox();
                }
                break;
            case 3:
                if (isBubbleMode) {
                    openAppLock();
                } else {
                    openSnapMessage ();
                }
                break;
            case 4:
                if (isBubbleMode) {
                    openBlocker();
                } else {
                    openFavourites();
                }
                break;

            case 5:
                if (isBubbleMode) {
                    rateApp();
                } else {
                    openBlocker();
                }
                break;

            case 6:
                if (isBubbleMode) {
                    openFavourites();
                } else {
                    openAppLock();
                }
                break;

            case 7:
                rateApp();
                break;

            default:
                break;
        }
    }

    private void openFavourites() {
        FavouriteActivity.start(this);
        Analytics.logEvent(this, "Favorite_click_from_sidemenu");
    }

    private void openPrivateBox() {
        // With neither a PIN nor a pattern set, the lock requirement is turned off, no lock
        // screen is shown and the list shows the box at once.
        final boolean lockEmpty = (org.apache.http.util.TextUtils.isEmpty(SecurityUtils.getPin(this))
                && org.apache.http.util.TextUtils.isEmpty(SecurityUtils.getPattern(this)));
        // Nothing is set, so the box opens in place: the flag is set, the fragment switches box
        // and reloads, and the drawer closes. The fragment must already exist here.
        if (lockEmpty) {
            SecurityUtils.setLockRequired(this, false, SecurityUtils.LockType.PRIVATE_BOX);
            privateBoxUnlocked = true;
            conversationFragment.pickBox();
            conversationFragment.reloadConversations();
            closeDrawerIfOpen();
        } else {
            // Lock type 0 starts the pattern screen and 1 the PIN screen; any other type starts
            // nothing. The flag is set before the lock is passed, and onResume clears it while the
            // lock is still required.
            switch (SecurityUtils.getLockType(this)) {
                case 0:
                    LockPatternActivity.start(this, SecurityUtils.LockType.PRIVATE_BOX);
                    break;
                case 1:
                    KeyguardPinActivity.start(this, SecurityUtils.LockType.PRIVATE_BOX);
                    break;
                default:
                    break;
            }
            privateBoxUnlocked = true;
        }
        Analytics.logEvent(this, "click_sidebar_private_box");
    }

    /**
     * With snap messages enabled and one pending, the entry is opened and the pending mark
     * cleared; otherwise the compose screen opens with the snap-message extra.
     */
    private void openSnapMessage () {
        if (MediaFiles.isSnapEnabled(this)
                && MediaFiles.hasPendingSnap(this)) {
            MediaFiles.openEntry(this, MediaFiles.SnapMessageEntry.Navigation);
            MediaFiles.clearPending(this);
        } else {
            Intent intent = new Intent(this, ComposeMessageActivity.class);
            intent.putExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", true);
            startActivity(intent);
        }
        Analytics.logEvent(this, "snap_sms_click_from_menu");
    }

    private void openAppLock() {
        AppLockActivity.start(this);
        Analytics.logEvent(this, "click_sidebar_blocker");
    }

    private void openBlocker() {
        BlockerActivity.start(this);
        Analytics.logEvent(this, "click_sidebar_blocker");
    }
    /**
     * Logs the tap, then opens the market page for this app's own package name.
     */
    private void rateApp() {
        Analytics.logEvent(this, "click_sidemenu_rate");
        MessageUtils.openMarketPage(this, getPackageName());
    }

    /**
     * Mode 8 hides the support action bar when one exists; every other mode shows it.
     */
    @Override
    public void setActionBarMode(int mode) {
        if (mode == 8   && getSupportActionBar() != null){
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    /**
     * Releases the ad objects, sets stateSaved so a delayed fragment task still pending does
     * nothing, frees the wallpaper bitmap, drops drawer listeners and the conversation helper, and
     * removes this screen from ActivityTracker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conversationFragment != null) {
            conversationFragment.refreshAdapter();
        }
        if (adRequest != null) {
            adRequest.destroy();
        }
        if (batNativeAd != null) {
            batNativeAd.clean();
            batNativeAd = null;
        }

        stateSaved = true;
        privateBoxUnlocked = false;
        recycleBackground();
        drawerLayout.clearListeners();
        Conversation.ConversationHelper.release();
        ActivityTracker.removeActivity(this);
    }

    /**
     * Back closes an open drawer, or else finishes the activity; Menu toggles the drawer. Other
     * keys return false so the default key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT))) {
                closeDrawerIfOpen();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                closeDrawerIfOpen();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            handle =  false;
        }

        return handle;
    }

    /**
     * Request code 1 is only logged; other results need no action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            DebugLog.info("RESULT_CODE_EXIT_BY_PRIVATE_BOX");
        }
    }

    @Override
    public void setTitleMode(int mode) {
        setNavigationMode(mode);
    }

    /**
     * Reports the private box flag to the conversation fragment.
     */
    @Override
    public boolean isStrangerMode() {
        return privateBoxUnlocked;
    }

    /**
     * Lets the fragment set or clear the private box flag directly.
     */
    @Override
    public void openPrivateBox(boolean open) {
        privateBoxUnlocked = open;
    }

    /**
     * Called by the fragment; it only re-checks the first-open tip dialog.
     */
    @Override
    public void refreshList() {
        showTipDialog();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Clears the guard so the next closeDrawerIfOpen really closes the drawer.
        drawerClosed = false;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Sets the guard and refreshes the sidebar; navigationFragment must have attached by then.
        drawerClosed = true;
        navigationFragment.refresh();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // empty
    }

    /**
     * Keeps the fragment so closeDrawerIfOpen and onDrawerClosed can refresh it.
     */
    @Override
    public void onNavigationAttached(NavigationFragment fragment) {
        this.navigationFragment = fragment;
    }

    /**
     * Always MAIN_ACTIVITY; setupToolbar passes it to the drawer toggle.
     */
    @Override
    public NavigationFragment.NavigationMode getNavigationMode() {
        return NavigationFragment.NavigationMode.MAIN_ACTIVITY;
    }

    /**
     * Runs on the worker thread; when MessageUtils.shouldShowAd allows it for the stored view
     * count, it builds an AdBean, picks its type from toggleSponsoredAd and hands it to the
     * fragment.
     */
    private void showAdIfEligible() {
        if (this == null) {
            return;
        }
        boolean eligible = MessageUtils.shouldShowAd(this, adConfig);
        if (eligible) {
            adRequest = new AdConfig.AdBean();
            String adType = MessageUtils.toggleSponsoredAd(this);
            // The string is compared by value. Anything that does not equal the BAT string
            // falls back to Facebook.
            if (adType != null && adType.equals(AdConfig.AdType.BAT.toString())) {
                adRequest.type = AdConfig.AdType.BAT;
            } else {
                adRequest.type = AdConfig.AdType.FACEBOOK;
            }
            loadAdIntoFragment();
            Analytics.logEvent(this, "ad_show_batad_request");
        }
    }

    /**
     * setAdBean must run on the UI thread; the bean is dropped if the fragment has not been
     * created yet.
     */
    private void loadAdIntoFragment() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this == null || MainActivity.this.adRequest == null
                        || MainActivity.this.conversationFragment == null)     {
                    return;
                }
                conversationFragment.setAdBean(adRequest);
            }
        });

    }
    /**
     * Receives the row chosen in the overflow popup.
     */
    public interface MenuActionListener {
        void onMenuAction(MenuItemAdapter.MenuItemData action);
    }

    /**
     * Set from the popup's item click and from its show().
     */
    void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Measures up to 15 rows near the selection with unbounded specs, reuses a row view while the
     * view type stays the same, and returns the widest row plus the background's side padding, or
     * 0 for a null adapter. For example, with 3 rows and selection 2: start 2, end 3, begin max(0,
     * 2 - 14) = 0, so rows 0 to 2 are measured.
     */
    private int measureMenuWidth(ListAdapter adapter, Drawable background) {
        if (adapter == null) {
            return 0;
        }

        int width = 0;
        View itemView = null;
        int type = 0;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int start = Math.max(0, getSelectedPosition());
        final int end = Math.min(adapter.getCount(), start + 15);
        final int begin = Math.max(0, start - (15 - (end - start)));
        for (int i = begin; i < end; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != type) {
                type = positionType;
                itemView = null;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(this);
            }
            itemView = adapter.getView(i, itemView, measureParent);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }

        // Add the padding of the popup background
        if (background != null) {
            background.getPadding(paddingRect);
            width += paddingRect.left + paddingRect.right;
        }
        return width;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The popup and its adapter are built once; row 103 is included only if the fragment is in
     * stranger mode at that first build, and later calls reuse the same list.
     */
    private void prepareOverflowPopup() {
        if (overflowPopup == null) {
            overflowPopup = new DropDownPopup(this, null , 0);
            ArrayList<MenuItemAdapter.MenuItemData> actionPanelItems = new ArrayList<MenuItemAdapter.MenuItemData>();
            Resources resources = getResources();
            actionPanelItems.add(new MenuItemAdapter.MenuItemData(101, resources.getString(R.string.mark_as_read), false));
            actionPanelItems.add(new MenuItemAdapter.MenuItemData(102, resources.getString(R.string.menu_delete_all), false));
            if (conversationFragment.isStrangerMode()) {
                actionPanelItems.add(new MenuItemAdapter.MenuItemData(103, resources.getString(R.string.notification_of_strangers), false));
            }
            popupAdapter = new MenuItemAdapter(this, actionPanelItems);
            overflowPopup.setAdapter(popupAdapter);
            overflowPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abs__menu_dropdown_panel_holo_light));
        }
    }

    /**
     * Modal dropdown for the overflow menu: a row click records its position, sends the row's data
     * to menuActionListener and closes the popup.
     */
    private class DropDownPopup extends ListPopupWindow {
        public DropDownPopup(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, 0 , defStyle);
            setModal(true);
            setPromptPosition(POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    setSelectedPosition(position);
                    if (menuActionListener != null && popupAdapter != null) {
                        menuActionListener.onMenuAction((MenuItemAdapter.MenuItemData)popupAdapter.getItem(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // The content width is at least 300 px; for example, a measured 240 becomes 300, while
            // 420 stays 420.
            int width = measureMenuWidth(popupAdapter, getBackground());
            width = Math.max(width, 300);
            setContentWidth(width);
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            // Exceptions from showing the popup are swallowed, so a failed show leaves nothing on
            // screen.
            try {
                super.show();
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } catch (Exception e) {
            }
            setSelectedPosition(getSelectedPosition());
        }
    }

    /**
     * prepareOverflowPopup must have run first. A second call while the popup is showing closes
     * it, and below API 16 the popup is anchored to the parent of the clicked view.
     */
    public void toggleDropDownList(View view) {
        if (!overflowPopup.isShowing()) {
            // For 4.1 and above, make use of the new anchoring improvements
            if (Build.VERSION.SDK_INT < 16) {
                view = (View) view.getParent();
            }

            overflowPopup.setAnchorView(view);
            overflowPopup.show();
        } else {
            overflowPopup.dismiss();
        }
    }

    /**
     * Starts this screen from any context with a plain explicit intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
