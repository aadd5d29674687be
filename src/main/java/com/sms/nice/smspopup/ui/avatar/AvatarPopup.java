package com.sms.nice.smspopup.ui.avatar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.cache.SkinInflater;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.lib.ui.AvatarDrawableProvider;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.smspopup.util.ContactPhotoLoader;
import com.sms.nice.util.BitmapUtil;
import com.sms.nice.util.ColorPalette;
import com.sms.nice.util.MessageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Avatar view popup
 *
 */
public class AvatarPopup {
    /**
     * At most 8 contact avatars are cached, keyed by contact name; removeBundle reads from this
     * cache to redraw the avatar shown next.
     */
    private final int maxCacheSize = 8;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout rootView;
    private FrameLayout unreadLayout;
    private ImageView avatarView;
    private TextView unreadCountView;
    private LoadingAnimationView loadingView;
    private ArrayList<Bundle> bundles;
    /**
     * hidden is true from the start of animateTo or a finished avatar load until show runs again;
     * while it is true, touches open nothing and animateTo does nothing.
     */
    private boolean hidden, showing, released, moved;
    private int popupWidth;
    private int popupHeight;
    private int touchDownX;
    private int touchDownY;
    /**
     * Milliseconds a finger must stay down, without moving, before dragging starts.
     */
    private final int longPressDelay = 500;
    private int pressCount;
    private final int animDuration = 280;
    private final long moveDuration = 500;
    private final long vibrateDuration = 30;
    private int savedX, savedY, targetX, targetY;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int bundleCount;
    private boolean dragging;
    private int rawX;
    private int rawY;
    private SkinInflater skinInflater;
    private Interpolator interpolator;
    private Runnable endAction;
    /**
     * Lazily created singleton; it keeps the Context it was built with, so callers should pass a
     * long-lived context.
     */
    public static AvatarPopup instance;
    private LruCache<String, Drawable> avatarCache = null;
    /**
     * -1 means no color chosen yet; once set, it is reused for later generated avatars and sent to
     * SmsPopupActivity.
     */
    private int avatarColor = -1;

    public static AvatarPopup getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarPopup(context);
        }
        return instance;
    }

    public AvatarPopup(Context c) {
        this.context = c;
        initViews();
    }

    /**
     * Also called by the constructor, so every field used by show, hide and the touch listener is
     * set up here.
     */
    public void initViews() {
        skinInflater = ThemeManager.getSkinInflater(MmsApp.getInstance());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.avatar_popup_layout, null);
        unreadLayout = (FrameLayout) rootView.findViewById(R.id.un_read_layout);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar_img);
        unreadCountView = (TextView) rootView.findViewById(R.id.unread_count_tv);
        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.loading_view);
        bundles = new ArrayList<>();
        // The popup is square: width and height come from the same dimension.
        popupWidth = context.getResources().getDimensionPixelSize(R.dimen.avatar_popup_width_height);
        popupHeight = context.getResources().getDimensionPixelSize(R.dimen.avatar_popup_width_height);
        avatarCache = new LruCache<>(maxCacheSize);
        avatarView.setOnTouchListener(touchListener);
        statusBarHeight = AvatarPrefs.getStatusBarHeight(context);
        // A position that was never saved loads as 0,0; createLayoutParams then leaves the window
        // at its default origin.
        int pos[] = AvatarPrefs.loadPosition(context);
        savedX = pos[0];
        savedY = pos[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(context, R.interpolator.fast_out_slow_in);
        } else {
            interpolator = new DecelerateInterpolator();
        }
        // 获取手机屏幕的分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        layoutParams = createLayoutParams(Gravity.LEFT, popupWidth, popupHeight, savedX, savedY);
    }

    /**
     * Each incoming message bundle is queued, and an avatar load is started for its contact.
     */
    public void handleIntent(Intent i) {
        if (i == null) {
            return;
        }
        Bundle bundle = i.getExtras();
        if (bundle == null || avatarView == null) {
            return;
        }
        if (bundles == null) {
            bundles = new ArrayList<>();
        }
        bundles.add(bundle);
        Uri uri = getContactUri(bundle.getString("com.sms.nice.smspopup.EXTRAS_CONTACT_ID"));
        String contactName = bundle.getString("com.sms.nice.smspopup.EXTRAS_CONTACT_NAME");
        downloadAvatar avatarLoader;
        // Only the first queued message, or one arriving while the popup is hidden, passes its
        // bundle to the loader; later loaders send the whole queue instead.
        if (bundles.size() == 1 || hidden) {
            avatarLoader = new downloadAvatar(context, avatarView, contactName, uri, bundle);
        } else {
            avatarLoader = new downloadAvatar(context, avatarView, contactName, uri, null);
        }
        avatarLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Recorded after the add, so it includes the new bundle.
        bundleCount = bundles.size();
    }

    /**
     * Animate alpha property of the view
     *
     * @param v view
     * @param t animate type
     */
    private void animateAlpha(final View v, final AnimType t) {
        // SHOW fades from 0 to 1, anything else from 1 to 0, over animDuration ms.
        ValueAnimator animator = ValueAnimator.ofFloat(t == AnimType.SHOW ? 0.0f : 1.0f, t == AnimType.SHOW ? 1.0f : 0.0f);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                v.setAlpha(alpha);
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Hide the popup view
     */
    public void hide(boolean removeFromWindow) {
        if (windowManager == null) {
            return;
        }
        try {
            windowManager.removeView(rootView);
            showing = false;
            hidden = removeFromWindow;
        } catch (Exception ignore) {
        }
    }

    /**
     * Obtain contact uri
     *
     * @param contactId contact id
     * @return uri
     */
    public Uri getContactUri(String contactId) {
        return contactId == null ? null : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

    }

    /**
     * Define the target position of the popup
     *
     * @param targetX x
     * @param targetY y
     */
    public void setTargetPosition(int targetX, int targetY) {
        // Non-positive coordinates are ignored, so show keeps refusing to open until a valid
        // target is set.
        if (targetX <= 0 || targetY <= 0) {
            return;
        }
        this.targetX = targetX;
        // Stores the top edge that centers the popup vertically on the target y, e.g. y 400 with a
        // 100px view gives 350.
        this.targetY = targetY - rootView.getHeight() / 2;
    }

    /**
     * Animate the view to the target position
     *
     * @param targetX x
     * @param targetY y
     */
    public void animateTo(int targetX, int targetY) {
        if (hidden || rootView == null || avatarView == null || windowManager == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Set before the animation starts, so a second call during the slide returns early.
        hidden = true;
        this.targetX = targetX;
        this.targetY = targetY - rootView.getHeight() / 2;
        ValueAnimator xAnimator = ValueAnimator.ofInt(savedX, this.targetX);
        xAnimator.setDuration(moveDuration);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                // -1 tells updatePosition to leave that axis unchanged; the x and y animators each
                // move only their own axis.
                updatePosition(x, -1);
            }
        });

        ValueAnimator yAnimator = ValueAnimator.ofInt(savedY, this.targetY);
        yAnimator.setDuration(moveDuration);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int y = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                updatePosition(-1, y);
            }
        });

        yAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (unreadLayout != null) {
                    unreadLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (endAction != null) {
                    endAction.run();
                }
                hidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.start();
    }

    /**
     * Show the popup view
     */
    public void show() {
        // A missing target (either coordinate 0 or less) means there is nowhere to slide from, so
        // the popup is removed instead.
        if (rootView == null || avatarView == null || layoutParams == null || windowManager == null
                || targetX <= 0 || targetY <= 0) {
            try {
                hide(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (bundles == null || bundles.size() == 0) {
            hide(false);
            return;
        }
        try {
            // addView fails if the view is still attached, so the view is removed and added again
            // once; if that second attempt throws IllegalArgumentException, show gives up.
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                windowManager.removeView(rootView);
                windowManager.addView(rootView, layoutParams);
            } catch (IllegalArgumentException ex) {
                return;
            }
        }
        loadingView.setVisibility(View.GONE);
        hidden = false;
        showing = true;
        // Reverse of animateTo: slides from the target back to the saved position.
        ValueAnimator xAnimator = ValueAnimator.ofInt(targetX, savedX);
        xAnimator.setDuration(moveDuration);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                updatePosition(x, -1);
            }
        });

        ValueAnimator yAnimator = ValueAnimator.ofInt(targetY, savedY);
        yAnimator.setDuration(moveDuration);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int y = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                updatePosition(-1, y);
            }
        });

        yAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                unreadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (rootView == null || bundles == null || unreadCountView == null) {
                    return;
                }
                // The badge shows how many bundles are queued once the slide ends, then fades in.
                unreadCountView.setText(String.valueOf(bundles.size()));
                unreadLayout.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                hidden = false;
                animateAlpha(unreadLayout, AnimType.SHOW);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.start();
    }

    /**
     * Short vibration when dragging starts
     */
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateDuration);
    }

    /**
     * Move to the touch position
     * 移动到触环悬浮球的位置
     */
    private void moveToTouch() {
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        // An axis is moved only if the popup still fits on screen there; otherwise that axis keeps
        // its last value.
        if (screenWidth >= rawX + rootView.getWidth()) {
            layoutParams.x = rawX;
        }
        if (screenHeight >= rawY + rootView.getHeight()) {
            // Raw touch y is relative to the whole screen, while window y starts below the status
            // bar.
            layoutParams.y = rawY - statusBarHeight;
        }
        try {
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Update view of the popup view
     *
     * @param x absolute x
     * @param y absolute y
     */
    private void updatePosition(int x, int y) {
        if (rootView == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        // Values that would push the popup past the right or bottom edge are skipped, so an
        // animation can stop short of its end point.
        if (x != -1 && screenWidth >= popupWidth + x) {
            layoutParams.x = x;
        }
        if (y != -1 && screenHeight >= popupHeight + y) {
            layoutParams.y = y;
        }
        try {
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Create the layout params of the popup view
     *
     * @param gravity gravity
     * @param w       width
     * @param h       height
     * @param x       absolute x
     * @param y       absolute y
     * @return layout params
     */
    public WindowManager.LayoutParams createLayoutParams(int gravity, int w, int h,
                                                         int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, android.R.string.config_systemAutomotiveCluster, PixelFormat.TRANSLUCENT);
        // 0 or less keeps the default 0, so the window starts at the top-left corner.
        if (x > 0) {
            params.x = x;
        }
        if (y > 0) {
            params.y = y;
        }
        params.gravity = Gravity.TOP | gravity;
        return params;
    }

    /**
     * Remove bundle from the list
     *
     * @param index          index of the bundle to remove
     * @param removeIfsMatch Whether to remove the duplicate messages
     */
    public void removeBundle(int index, boolean removeIfsMatch) {
        if (!hasBundles() || index >= bundles.size()) {
            return;
        }
        Bundle bundle = bundles.remove(index);
        if (bundle != null && removeIfsMatch && bundles.size() > 0) {
            // Removing the last message closes the popup; otherwise the avatar of the new first
            // message is shown from the cache, and is null if that contact was never cached.
            removeDuplicate(bundle);
        }
        if (bundles.size() == 0) {
            dismiss();
        } else {
            //update bundle image view
            Bundle newBundle = bundles.get(0);
            if (newBundle != null) {
                String contactName = newBundle.getString("com.sms.nice.smspopup.EXTRAS_CONTACT_NAME");
                if (!TextUtils.isEmpty(contactName)) {
                    Drawable drawable = avatarCache.get(contactName);
                    avatarView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Remove duplicate bundle
     *
     * @param bundle bundle
     */
    private void removeDuplicate(Bundle bundle) {
        String name = bundle.getString("com.sms.nice.smspopup.EXTRAS_CONTACT_NAME");
        int j = -1;
        for (int i = 0; i < bundles.size(); i++) {
            String theName = bundles.get(i).getString("com.sms.nice.smspopup.EXTRAS_CONTACT_NAME");
            if (!TextUtils.isEmpty(theName) && theName.equals(name)) {
                j = i;
            }
        }
        if (j != -1) {
            bundles.remove(j);
            removeDuplicate(bundle);
        }
    }

    /**
     * Whether the popup is shown on the screen
     *
     * @return true for shown
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Whether the popup has some unread messages
     *
     * @return true for has unread messages
     */
    private boolean hasBundles() {
        return bundles != null && bundles.size() > 0;
    }

    /**
     * Removes the view and drops all queued messages and cached avatars.
     */
    public void dismiss() {
        hide(false);
        clearAll();
    }

    /**
     * Clear all data
     */
    public void clearAll() {
        if (unreadCountView != null) {
            unreadCountView.setText(null);
        }
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
        }
        if (avatarCache != null) {
            avatarCache.evictAll();
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        if (bundles != null) {
            bundles.clear();
            // bundles becomes null rather than empty; handleIntent recreates the list on the next
            // message.
            bundles = null;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch is consumed, so the view gets no click handling of its own.
            if (v != avatarView || context == null) {
                return true;
            }
            rawX = (int) event.getRawX();
            rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    long pTime = System.currentTimeMillis();
                    // pressStartTime is only reset on ACTION_UP and is not read elsewhere in this
                    // class.
                    if (pressStartTime == 0) {
                        pressStartTime = pTime;
                    }
                    touchDownX = rawX;
                    touchDownY = rawY;
                    pressCount++;
                    released = false;
                    moved = false;
                    // The long-press check runs after longPressDelay; a move beyond 20px or a
                    // release before then stops dragging from starting.
                    handler.postDelayed(longPressRunnable, longPressDelay);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Don't sense as a move until at least a 20px distance.
                    if (!moved && (Math.abs(touchDownX - rawX) > 20 || Math.abs(touchDownY - rawY) > 20)) {
                        if (!dragging) {
                            moved = true;
                        }
                    }
                    // Follow the finger while dragging.
                    if (!moved && dragging) {
                        moveToTouch();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    released = true;
                    // While hidden, a release neither saves a position nor opens the activity; the
                    // touch state below is still reset.
                    if (!hidden) {
                        // If the view is released after a drag, persist the views new position
                        if (dragging) {
                            WindowManager.LayoutParams params = layoutParams;
                            int x = params.x;
                            int y = params.y;
                            savedX = x;
                            savedY = y;
                            // Positions of 0 or less are not saved; see AvatarPrefs.savePosition.
                            AvatarPrefs.savePosition(context, x, y);
                        }
                        // If it was released before it could be dragged, show the popup
                        else if (bundles != null && !dragging) {
                            Intent intent = new Intent(context, SmsPopupActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // A tap sends the whole message queue; the loading spinner stays
                            // visible until show or animateTo hides it.
                            intent.putExtra("sms_data_bundle", bundles);
                            intent.putExtra("EXTRA_AVATAR_MODE", true);
                            if (avatarColor != -1) {
                                intent.putExtra("EXTRA_AVATAR_COLOR", avatarColor);
                            }
                            loadingView.setVisibility(View.VISIBLE);
                            context.startActivity(intent);
                            com.analytics.agent.Analytics.onEvent(context, "popup_click_bubble");
                        }
                    }
                    handler.removeCallbacks(longPressRunnable);
                    pressCount = 0;
                    pressStartTime = 0L;
                    dragging = false;
                    break;
            }
            return true;
        }
    };

    /**
     * 实现按住悬浮球移动逻辑
     */
    private Handler handler = new Handler();
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // pressCount is raised on every ACTION_DOWN and reset on ACTION_UP, so a pending check
            // from an earlier press cannot start dragging during a later one.
            pressCount--;
            if (pressCount <= 0 && !released && !moved) {
                vibrate2();
                dragging = true;
            }
        }
    };
    private long pressStartTime;

    private class downloadAvatar extends AsyncTask<Uri, Void, Bitmap> {
        private final WeakReference<ImageView> avatarRef;
        private String contactName;
        private Uri contactUri;
        private Context loaderContext;
        private Bundle loaderBundle;

        public downloadAvatar(Context c, ImageView view, String name, Uri uri, Bundle bundle) {
            avatarRef = new WeakReference<>(view);
            this.contactName = name;
            this.contactUri = uri;
            this.loaderContext = c;
            this.loaderBundle = bundle;
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            return loadPhoto(uris);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showAvatar(bitmap);
        }

        /**
         * We need to load avatar
         * 加载头像
         *
         * @param uris urls
         */
        protected Bitmap loadPhoto(Uri... uris) {
            return ContactPhotoLoader.loadContactPhoto(loaderContext, contactUri);
        }

        /**
         * Load the avatar into the view
         */
        protected void showAvatar(Bitmap bitmap) {
            // Runs on the main thread after the photo lookup. When there is no photo, it builds a
            // letter avatar, a themed bitmap or the default contact picture. Then it opens
            // SmsPopupActivity and hides the popup.
            if (avatarRef == null || bundles == null || loaderContext == null) {
                return;
            }
            final ImageView view = avatarRef.get();
            Drawable drawable = null;
            if (view == null) {
                return;
            }
            if (bitmap == null) {
                boolean colorMsg = MessageUtils.isRandomColorEnabled(loaderContext);
                int defaultColor;
                if (avatarColor != -1) {
                    defaultColor = avatarColor;
                } else if (!colorMsg) {
                    defaultColor = MessageUtils.getAvatarColor(loaderContext);
                } else {
                    defaultColor = ColorPalette.defaultPalette.nextColor();
                }
                AvatarDrawableProvider.Converter converter = AvatarDrawableProvider.getInstance().getConverter();
                // A null name still gets a generated avatar; an unknown contact does not
                if (contactName == null || (!contactName.equals(loaderContext.getString(android.R.string.unknownName))
                        && converter != null)) {
                    boolean stateLoadDrawable = false;
                    if (!TextUtils.isEmpty(contactName) && contactName.length() >= 1) {
                        String contactName = this.contactName.substring(0, 1);
                        // Names starting with a digit, such as raw phone numbers, skip the letter
                        // avatar and fall through to the picture avatar.
                        boolean isNumCharacter = Character.isDigit(this.contactName.charAt(0));
                        if (!isNumCharacter && !TextUtils.isEmpty(contactName)) {
                            drawable = converter.fromText(contactName, defaultColor);
                            if (drawable != null) {
                                // With several queued messages the shown avatar is not replaced,
                                // so it stays on the first contact.
                                if (bundles.size() == 1) {
                                    view.setImageDrawable(drawable);
                                    avatarColor = defaultColor;
                                }
                                stateLoadDrawable = true;
                            }
                        }
                    }
                    if (!stateLoadDrawable) {
                        if (skinInflater != null && skinInflater.isContextSet()) {
                            drawable = skinInflater.loadDrawable("Drawable", "avatar", 2);
                            if (drawable != null) {
                                // This cast assumes the themed drawable is a BitmapDrawable.
                                drawable = converter.fromBitmap((BitmapDrawable) drawable, defaultColor);
                            }
                        } else {
                            drawable = SmsPopupActivity.CONTACT_ICON_FRAME;
                            if (drawable == null) {
                                int sz = loaderContext.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
                                Drawable placeholder = loaderContext.getResources().getDrawable(R.drawable.ic_contact_picture);
                                Drawable d = MessageUtils.scaleDrawable(placeholder, sz, sz);
                                if (d != null) {
                                    drawable = converter.fromBitmap((BitmapDrawable) d, defaultColor);
                                }
                            }
                        }
                        if (drawable != null && bundles.size() == 1) {
                            view.setImageDrawable(drawable);
                            avatarColor = defaultColor;
                        }
                    }
                }
            } else {
                drawable = new BitmapDrawable(BitmapUtil.processBitmap(bitmap, true));
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }
            }
            //cache value
            if (!TextUtils.isEmpty(contactName) && drawable != null) {
                if (avatarCache == null) {
                    avatarCache = new LruCache<>(maxCacheSize);
                }
                avatarCache.put(contactName, drawable);
            }
            Intent intent = new Intent(loaderContext, SmsPopupActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (avatarColor != -1) {
                intent.putExtra("EXTRA_AVATAR_COLOR", avatarColor);
            }
            // loaderBundle is only set for the first message or one arriving while hidden; in any
            // other case a single queued message would be passed as a null bundle.
            if (bundles.size() == 1 || loaderBundle != null) {
                intent.putExtras(loaderBundle);
            } else {
                intent.putExtra("sms_data_bundle", bundles);
            }
            // Marked hidden before the activity starts, so touches and animateTo do nothing until
            // show is called again.
            hidden = true;
            if (loaderContext != null) {
                loaderContext.startActivity(intent);
            }
            hide(true);
        }
    }

    public void setEndAction(Runnable endAction) {
        this.endAction = endAction;
    }

    private enum AnimType {
        SHOW,
        HIDE
    }
}
