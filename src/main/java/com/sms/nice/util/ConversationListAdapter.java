/*
 * Backs a list view of conversation rows and shows a sponsored row at position 0 whenever ad data
 * is set. getView chooses, recycles or inflates the layout for a position and passes it to
 * bindView. The layout is either an ad row or a conversation row, with a taller variant on large
 * screens. bindView either fills the ad row or loads the row's thread through Conversation.get in
 * the current box. Values read from preferences (mute list, text color, fonts) are cached in
 * fields and reloaded when the static refreshNeeded flag is set. Ad providers, ad data and the
 * action listener come in through setters, and release drops the context and destroys the ad data
 * when the list is done.
 */
package com.sms.nice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.Ad;
import com.obrivio.BatNativeAd;
import com.facebook.ads.NativeAd;
import com.sms.nice.R;
import com.sms.nice.ad.AdConfig;
import com.sms.nice.cache.SkinInflater;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.data.Conversation;
import com.sms.nice.ui.ConversationEntry;
import com.sms.nice.ui.ConversationListItem;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;
import com.sms.nice.widget.ContentChangeNotifier;
import com.sms.nice.widget.MaterialRippleLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Also serves as the list's recycler listener, so conversation rows are unbound as they move to
 * the scrap heap.
 */
public class ConversationListAdapter extends ArrayAdapter<ConversationEntry> implements AbsListView.RecyclerListener {
    /**
     * Whether or not refresh of the ui components of the adapter are required on the next
     * getView call
     */
    public static boolean refreshNeeded = true;

    /**
     * Static, so a value set through any adapter applies to all of them. It is read only for rows
     * bound from their entry rather than from a loaded thread.
     */
    private static boolean showUnread;

    private Context context;
    private SkinInflater themeResources;
    /**
     * Set once getView has inflated the ad row for position 0; from then on that position uses the
     * recycled view passed in.
     */
    private boolean headerAdInflated;
    /**
     * The same list handed to the superclass; getCount and bindView read it directly.
     */
    private ArrayList<ConversationEntry> items;
    private boolean showAll;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor and not refreshed by reloadPrefs.
     */
    private final boolean inboxBackground;
    private Drawable defaultAvatar;
    /**
     * Pin color value passed to every conversation row on bind; refreshTheme rereads it.
     */
    private String themeKey;
    private String fontSize;
    private String fontSpec;
    /**
     * Whether this is set is the only thing that decides if position 0 is an ad row.
     */
    private AdConfig.AdBean adData;
    private NativeAd facebookAd;
    private BatNativeAd batNativeAd;
    private Ad batAd;
    /**
     * Inbox text color from BubbleUtil. bindView treats 0 as not yet loaded and reloads before
     * binding.
     */
    private int listPreferences;
    /**
     * Mute list string handed to every conversation row on bind.
     */
    private String contactKey;
    private AdActionListener actionListener;
    private int box;
    private ContentChangeNotifier.ContentChangeListener contentChangedListener;

    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adBodyView;
    private TextView ctaView;
    private TextView sponsoredView;
    private ImageView closeButton;

    /**
     * Selects the _1080p layouts; computeLargeLayout sets it from the screen height.
     */
    private boolean largeLayout = true;
    /**
     * Decoded ad icon shared by the background load task and bindAdView. Null means the icon still
     * has to be fetched. setAdData resets it for a new ad object, and clearAdViews recycles it.
     */
    private Bitmap adIconBitmap;

    /**
     * Set only on Facebook ad rows. It forwards the click to the action listener, which must
     * already be set.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionListener.onAdRowClicked();
        }
    };

    /**
     * Darkens the touched view on press and clears it on release or cancel. Releasing on the close
     * button closes the ad for a day and opens the preferences screen with the prime dialog extra
     * set. Always returns true, so the view consumes the whole gesture.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // After release the context is null, so touches are consumed without any other effect.
            if (context != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(0x5e000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        if (v == closeButton) {
                            // The close hides the ad for a day and offers the remove-ads purchase.
                            MessageUtils.setCloseAdOneDay(context);
                            actionListener.onAdRowClosed();
                            Intent intent = new Intent(context, MessagingPreferenceActivity.class);
                            intent.putExtra(MessagingPreferenceActivity.openPrimeDialogExtra, true);
                            context.startActivity(intent);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
            }
            return true;
        }
    };

    /**
     * textViewResourceId only reaches the superclass, since getView inflates its own layouts;
     * pinColor becomes the initial theme key. Fonts and the large-layout choice are settled here,
     * before any row is inflated.
     */
    public ConversationListAdapter(
            final Context context, int textViewResourceId,
            ArrayList<ConversationEntry> items,
            boolean showAll, String pinColor) {

        super(context, textViewResourceId, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        themeResources = ThemeManager.getSkinInflater(context.getApplicationContext());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        inboxBackground = prefs.getBoolean("inbox_ui_background", false);

        this.showAll = showAll;
        this.items = items;
        this.themeKey = pinColor;
        loadFontPrefs();
        computeLargeLayout();

        if (defaultAvatar == null) {
            int sizeDIP = context.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            // With a skin context set, the avatar comes from the skin's drawable, and the context
            // must be an Activity for the cast. Otherwise the bundled contact picture is used.
            // Both are scaled to a square of default_icon_size pixels.
            if (themeResources.isContextSet()) {
                Drawable original = themeResources.loadDrawable("Drawable", "avatar", 0, (Activity) this.context);
                defaultAvatar = MessageUtils.scaleDrawable(original, sizeDIP, sizeDIP);
            }else {
                defaultAvatar = MessageUtils.scaleDrawable(context.getResources().getDrawable(R.drawable.ic_contact_picture),
                        sizeDIP, sizeDIP);
            }
        }

    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null? items.size(): 0;
    }

    /**
     * Rows pick up the new value on their next bind. Does nothing after release.
     */
    public void refreshTheme(){
        if (context != null) {
            themeKey = MessageUtils.getPinOnTopValue(context);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad rows are recognised by a content description equal to the ad_list_item string.
        // Recycled views are checked against it so an ad layout is not bound as a conversation, or
        // the reverse.
        boolean isAdView = false;
        // The flag is static, so the first adapter to draw after it is set reloads its values and
        // clears the flag for all instances.
        if (refreshNeeded) {
            reloadPrefs();
            refreshNeeded = false;
        }

        if (position == 0 && hasAdData()) {
            if (!headerAdInflated) {
                // The first ad row is always inflated fresh, whatever view was passed in.
                convertView = inflateAdView(parent);
                headerAdInflated = true;
            }
            isAdView = true;
        }

        String tag = null;
        if (convertView != null) {
            tag = (String) convertView.getContentDescription();
        }


        // Example: at position 0 with no ad data, a recycled conversation row fails the tag test
        // and is dropped. A recycled ad row is replaced further down. Either way, that position
        // gets a fresh item view.
        if (convertView != null) {
            // Only reuse convertView if it's the right type (ad vs conversation item)
            if (isAdView && tag != null && !tag.equals(getContext().getString(R.string.ad_list_item))){
                convertView = null;
            }
            if ((position != 0) && tag != null && tag.equals(getContext().getString(R.string.ad_list_item))){
                convertView = null;
            }  else if ((position == 0 && tag == null) ||
                    (position == 0 && tag != null && !tag.equals(getContext().getString(R.string.ad_list_item)))
                    ){
                convertView = null;
            }
        }

        if (convertView == null) {
            if (position == 0 && hasAdData()){
                convertView = inflateAdView(parent);
            } else {
                convertView = inflateItemView(parent);
            }
        }

        // Ad data was removed since this view was inflated, so the ad layout is swapped for a
        // conversation row.
        if (tag != null && tag.equals(getContext().getString(R.string.ad_list_item))
                && !hasAdData()) {
            convertView = inflateItemView(parent);
        }

        // bindView fails only when the position is past the end of items. The retry's result is
        // ignored, so such a row is returned as an unbound item view.
        if (!bindView(convertView, parent, position)) {
            convertView = inflateItemView(parent);
            bindView(convertView,parent,position);
        }
        return convertView;
    }

    /**
     * Returns false only for a conversation position at or beyond items.size(). Every other path
     * returns true, including rows left unbound because the header view or the list is missing.
     */
    public boolean bindView(View convertView, final ViewGroup parent, int position) {
        if (listPreferences == 0){
            reloadPrefs();
        }

        // The casts depend on the layout roots: ad layouts must be FrameLayouts and item layouts
        // MaterialRippleLayouts. With ad data set, items.get(0) is never read, so the entry at
        // index 0 is not shown.
        if (position == 0 && hasAdData()) {
            FrameLayout adView = (FrameLayout) convertView;
            bindAdView(adView);
        } else {
            MaterialRippleLayout layout = (MaterialRippleLayout) convertView;
            layout.setCustomConversationBackground(inboxBackground);
            ConversationListItem headerView = (ConversationListItem) ViewCache.findCachedView(
                    convertView, R.id.conversationListItem);
            if (headerView == null || items == null) {
                return true;
            }
            if (items.size() <= position) {
                return false;
            }
            ConversationEntry item = items.get(position);
            headerView.reset();
            headerView.setFont(fontSize, fontSpec);
            int threadId = item.getThreadId();
            // When showAll is false, entries with thread id -2 are drawn from the entry itself
            // through bindEntry instead of loading a thread. With showAll set, every entry loads
            // its thread.
            if (showAll || threadId != -2) {
            	boolean isGroup = Conversation.ConversationHelper.isGroupThread(threadId);
                // box selects the store the thread is read from. A null result is still bound
                // after the listener has been told.
                Conversation nonCachedConversation = Conversation.get(getContext(), threadId, box, isGroup);
                if (nonCachedConversation == null && contentChangedListener != null) {
                    // The thread is gone from its store: the list is out of date.
                    contentChangedListener.onAdapterContentChanged(null);
                }
                headerView.setDefaultContactImage(defaultAvatar);
                headerView.setPreferences(listPreferences);
                headerView.bind(getContext(), nonCachedConversation);
                // Unread state comes from the entry, not from the loaded conversation.
                headerView.setUnReadViewVisible(!item.hasUnread() ? View.GONE : View.VISIBLE);
                headerView.setPinValue(themeKey);
                layout.setConversation(nonCachedConversation);
                layout.refresh();
                headerView.setContactKey(contactKey);
                headerView.refresh();
            } else {
                headerView.setPreferences(listPreferences);
                headerView.bindEntry(getContext(), item);
                headerView.refresh();
                headerView.setUnReadViewVisible((showUnread) ? View.VISIBLE : View.GONE);
            }
        }
        return true;
    }

    /**
     * Picks one of four layouts: skinned or plain, each in a normal and a 1080p size.
     */
    private View inflateAdView(final ViewGroup parent){

        if (themeResources != null && themeResources.isContextSet()) {
            return largeLayout ? inflater.inflate(R.layout.conversation_list_item_ad_theme_1080p, parent, false):
                    inflater.inflate(R.layout.conversation_list_item_ad_theme, parent, false);
        } else {
            return largeLayout ? inflater.inflate(R.layout.conversation_list_item_ad_1080p, parent, false) :
                    inflater.inflate(R.layout.conversation_list_item_ad, parent, false);
        }
    }

    /**
     * Destroys the ad data, empties the ad views bound most recently and recycles the icon bitmap;
     * release calls it.
     */
    private void clearAdViews() {
        if (adData != null) {
            adData.destroy();
            adData = null;
        }

        if (adTitleView != null) {
            adTitleView.setText(null);
        }
        if (adBodyView != null) {
            adBodyView.setText(null);
        }
        if (sponsoredView != null) {
            sponsoredView.setText(null);
        }
        if (adIconView != null) {
            adIconView.setBackgroundDrawable(null);
        }
        if (ctaView != null) {
            ctaView.setText(null);
        }
        if (adIconBitmap != null) {
            adIconBitmap.recycle();
            adIconBitmap = null;
        }
    }

    /**
     * Runs on the load task's worker thread. It saves the icon as ad_icon.png under .ad/ in the
     * external cache, replacing the previous file. It does this by decoding the HTTP stream to a
     * bitmap and re-encoding it as PNG at full quality. Any exception is printed and the bitmap
     * decoded so far is returned, which is null if decoding was not reached or failed.
     */
    private Bitmap downloadAdIcon(Context context, String urlString){
        Bitmap bitmap = null;
        InputStream iStream = null;
        OutputStream output = null;
        try {
            String adFolder = context.getExternalCacheDir().getPath() + "/.ad/";
            // copy icon to disk
            File userIcon = new File(adFolder + "ad_icon" + ".png");
            userIcon.delete();

            // If the old file could not be deleted, nothing is downloaded and null is returned.
            if (userIcon.exists()) {
                return null;
            }

            userIcon.getParentFile().mkdirs();
            userIcon.createNewFile();

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            iStream = conn.getInputStream();
            output = new FileOutputStream(userIcon);
            bitmap = BitmapFactory.decodeStream(iStream);
            if(bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            output.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both closes swallow their exceptions. This also covers streams that were never
            // opened because an earlier step failed.
            try {
                iStream.close();
            } catch (Exception e1) {}
            try {
                output.close();
            } catch (Exception e2) {}
        }
        return bitmap;
    }

    /**
     * Registers the row with the provider whose type matches and whose objects are set; otherwise
     * only the text and icon are filled. The found views are kept in fields, so clearAdViews later
     * empties only the most recently bound ad row.
     */
    private void bindAdView(FrameLayout adView){
        if (adData != null) {
            if (getFacebookAd() != null && adData.type == AdConfig.AdType.FACEBOOK) {
                getFacebookAd().registerViewForInteraction(adView);
                adView.setOnClickListener(clickListener);
            } else if (getBatAd() != null && getBatNativeAd() != null && adData.type == AdConfig.AdType.BAT) {
                getBatNativeAd().registerView(adView,getBatAd());
            }
            adTitleView = (TextView)adView.findViewById(R.id.native_ad_title);
            adBodyView = (TextView) adView.findViewById(R.id.native_ad_body);
            sponsoredView = (TextView) adView.findViewById(R.id.sponsored);
            adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
            ctaView = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
            closeButton = (ImageView) adView.findViewById(R.id.close_btn);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String newFontSize = prefs.getString("font_size", "Normal");
            // The font size is reread here rather than taken from fontSize, and is applied only
            // when it is not Normal.
            if (!newFontSize.equals("Normal")) {
                if (adTitleView != null) {
                    MessageUtils.setTextSizeByStyle(adTitleView, newFontSize);
                }

                if (adBodyView != null) {
                    MessageUtils.setTextSizeByStyle(adBodyView, newFontSize);
                }
                if (ctaView != null) {
                    MessageUtils.setTextSizeByStyle(ctaView, newFontSize);
                }

                if (sponsoredView != null) {
                    MessageUtils.setTextSizeByStyle(sponsoredView, newFontSize);
                }
            }

            // Custom fonts are applied only when the cached spec differs from this literal.
            if (!fontSpec.equals("DEFAULT;NORMAL;system;null;null;")) {
                if (adTitleView != null) {
                    MessageUtils.applyFont(getContext(), adTitleView);
                }

                if (adBodyView != null) {
                    MessageUtils.applyFont(getContext(), adBodyView);
                }

                if (ctaView != null) {
                    MessageUtils.applyFont(getContext(), ctaView);
                }

                if (sponsoredView != null) {
                    MessageUtils.applyFont(getContext(), sponsoredView);
                }
            }

            String title = adData.title;
            // An empty title, body or call to action leaves the view's existing text in place.
            if (!(TextUtils.isEmpty(title))) {
                if (adTitleView != null) {
                    adTitleView.setText(title);
                }
            }

            String body = adData.body;
            if (!(TextUtils.isEmpty(body))) {
                if (adBodyView != null) {
                    adBodyView.setText(body);
                }
            }

            String cta = null;

            // BAT ads show the app's own view label and Facebook ads their supplied call to
            // action. Any other type sets no label.
            if (adData.type == AdConfig.AdType.BAT) {
                cta = getContext().getString(R.string.view);
            } else if (adData.type == AdConfig.AdType.FACEBOOK){
                cta = adData.callToAction;
            }
            if (!(TextUtils.isEmpty(cta))){
                if (ctaView != null) {
                    ctaView.setText(cta);
                }
            }

            if (closeButton != null) {
                // The touch listener handles the close. Focusable in touch mode lets the button
                // take focus when touched.
                closeButton.setOnTouchListener(touchListener);
                closeButton.setFocusableInTouchMode(true);
            }

            Drawable background = adIconView.getBackground();

            String url = adData.iconUrl;

            // While no bitmap is cached and a URL exists, each bind starts a download on the
            // thread pool. Once the bitmap exists it is reused. A rebound view that already shows
            // it keeps it, and a recycled ad view with no background gets a new drawable of the
            // same bitmap.
            if (!(TextUtils.isEmpty(url)) && adIconBitmap == null) {
                AdIconLoadTask imageLoadTask = new AdIconLoadTask();
                imageLoadTask.setIconView(adIconView);
                imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{url});
            }else if (background == null && adIconBitmap != null){
                // setBackground exists from Jelly Bean on; older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adIconView.setBackground(new BitmapDrawable(adIconBitmap));
                } else {
                    adIconView.setBackgroundDrawable(new BitmapDrawable(adIconBitmap));
                }
            }
        }
    }

    /**
     * Each value is loaded only while its field is null, so both stay fixed for the adapter's
     * life; reloadPrefs does not touch them.
     */
    private void loadFontPrefs() {
        if (fontSize == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            fontSize = prefs.getString("font_size", "Normal");
        }

        if (fontSpec == null) {
            fontSpec = MessageUtils.getFontPreference(getContext());
        }
    }

    /** The store the rows' threads are in: 0 the device's, 1 the private box. */
    public void setBox(int box) {
        this.box = box;
    }

    /**
     * The listener receives null when a row's thread cannot be loaded.
     */
    public void setOnContentChangedListener(ContentChangeNotifier.ContentChangeListener listener) {
        contentChangedListener = listener;
    }

    /**
     * A different ad object clears the cached icon, so the next bind downloads the new one.
     * Passing the same object keeps the icon.
     */
    public void setAdData(AdConfig.AdBean adData) {
        if (this.adData != adData) {
            adIconBitmap = null;
        }
        this.adData = adData;
    }

    public boolean hasAdData() {
        return adData != null;
    }

    /**
     * Drops the avatar, inflater and context and clears the ad views. Afterwards refreshTheme,
     * reloadPrefs and the close button's touch handling do nothing.
     */
    public void release() {
        if (defaultAvatar != null) {
            defaultAvatar.setCallback(null);
            defaultAvatar = null;
        }
        inflater = null;
        context = null;
        clearAdViews();
    }

    /**
     * Ad rows have no conversationListItem child, so only conversation rows are unbound.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        ConversationListItem mListItem =
                (ConversationListItem) view.findViewById(R.id.conversationListItem);
        if (mListItem != null) {
            mListItem.unbind();
        }
    }

    /**
     * Writes the static field, so every adapter instance sees the change.
     */
    public void setShowUnread(boolean showUnread){
        this.showUnread = showUnread;
    }

    /**
     * Clears the unread flag on each conversation that Conversation.get finds in the current box,
     * looked up as non-group. Positions are item indices, so index 0 is included even when the ad
     * covers it. The loop stops quietly if the list shrinks while it runs.
     */
    public void markAllRead() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            ConversationEntry entry;
            try {
                entry = getItem(i);
            } catch (IndexOutOfBoundsException e) {
                //the underlying data changed out from under us, so just get out of the way
                break;
            }
            Conversation cacheConv = Conversation.get(getContext(), entry.getThreadId(), box, false);
            if (cacheConv != null) {
                cacheConv.setUnread(false);
            }
        }
    }

    /**
     * Set it to true to make the next getView of any adapter reload the mute list and text color.
     */
    public static void setRefreshNeeded(boolean needRefresh){
        refreshNeeded = needRefresh;
    }

    /**
     * Refreshes only the mute list and the inbox text color; fonts and the inbox background are
     * not reread.
     */
    public void reloadPrefs(){
        if(context != null) {
            contactKey = MessageUtils.getMuteList(context);
            listPreferences = BubbleUtil.getInboxTextColor(context);
        }
    }

    public void setActionListener (AdActionListener listener){
        actionListener =listener;
    }

    /**
     * Caches child lookups per row in a SparseArray kept as the row's tag. The first lookup for an
     * id runs findViewById, and later ones read the array. The tag must be free for this, since
     * any other object stored there fails the cast. A missing child is stored as null and searched
     * again next time.
     */
    public static class ViewCache {
        public static <T extends View> T findCachedView(View view, int cacheId) {
            SparseArray<View> holders = (SparseArray<View>) view.getTag();
            if (holders == null) {
                holders = new SparseArray<>();
                view.setTag(holders);
            }
            View myView = holders.get(cacheId);
            if (myView == null) {
                myView = view.findViewById(cacheId);
                holders.put(cacheId, myView);
            }
            return (T) myView;
        }
    }

    /**
     * Adds the navigation bar height to the display height, since Display.getSize can leave out
     * system decorations. Example: 1794 + 126 = 1920 reaches the threshold and selects the large
     * layouts, while 1184 + 96 = 1280 does not. If the platform has no navigation_bar_height
     * dimension, 0 is added.
     */
    public void computeLargeLayout(){
        int resourceId = getContext().getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        if (resourceId > 0) {
            navigationBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        }

        Point size = new Point();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(size);

        if (size.y + navigationBarHeight >= 1920){
            largeLayout = true;
        } else {
            largeLayout = false;
        }
    }

    public View inflateItemView(final ViewGroup parent) {
        return largeLayout ? inflater.inflate(R.layout.conversation_list_item_1080p, parent, false)
        : inflater.inflate(R.layout.conversation_list_item, parent, false);
    }

    public void setFacebookAd(NativeAd facebookAd) {
        this.facebookAd = facebookAd;
    }

    public NativeAd getFacebookAd(){
        return facebookAd;
    }

    public void setBatNativeAd(BatNativeAd batNativeAd) {
        this.batNativeAd = batNativeAd;
    }

    public BatNativeAd getBatNativeAd(){
        return this.batNativeAd;
    }

    /**
     * A BAT ad row is registered only when both this and the BatNativeAd are set.
     */
    public void setBatAd(Ad batAd) {
        this.batAd = batAd;
    }

    public Ad getBatAd(){
        return this.batAd;
    }

    /**
     * Downloads and processes the icon on a pool thread and stores it in the adapter's
     * adIconBitmap. It then sets the icon as the target view's background on the UI thread.
     * setIconView must be called before the task runs.
     */
    private class AdIconLoadTask extends AsyncTask<String, Integer, Boolean> {
        private ImageView iconView;

        protected Boolean doInBackground(String... urls) {
            Context context = getContext();
            int sizeDIP = context.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            Drawable defaultAvatarTemp = MessageUtils.scaleDrawable(context.getResources().getDrawable(R.drawable.ic_contact_picture),
                    sizeDIP, sizeDIP);
            // The field is written from the worker thread, and onPostExecute reads it on the UI
            // thread after the task completes.
            adIconBitmap = BitmapUtil.processBitmap(downloadAdIcon(getContext(), urls[0]), true);
            return true;
        }

        protected void onPostExecute(Boolean results) {
            applyIcon(results);
        }

        protected void applyIcon(Boolean results) {
            // If the download failed, the field stays null and nothing is shown. The next bind of
            // the ad row then starts another download.
            if (iconView != null && adIconBitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconView.setBackground(new BitmapDrawable(adIconBitmap));
                } else {
                    iconView.setBackgroundDrawable(new BitmapDrawable(adIconBitmap));
                }
            }
        }

        public void setIconView (ImageView view){
            iconView = view;
        }
    }
}
