/*
 * Cursor-backed adapter for the conversation list: newView inflates the row layout, and bindView
 * builds a Conversation from each cursor row, hands it to the ripple wrapper and to its inner
 * ConversationListItem, then applies theme, avatar, text style and mute state. The constructor
 * resolves mode flags, the background setting, text style and a scaled default avatar once, so
 * bindView only reads them. Content changes go to one optional listener.
 */
package com.sms.nice.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.sms.nice.R;
import com.sms.nice.cache.SkinInflater;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.data.Conversation;
import com.sms.nice.ui.ConversationListItem;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.MessageUtils;

/**
 * When registered as the list's RecyclerListener, rows moving to the scrap heap are cleared before
 * reuse.
 */
public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
	public interface ContentChangeListener {
		public void onAdapterContentChanged(ConversationListAdapter adapter);
	}

	private Context context;
	private Cursor cursor;
	private ContentChangeListener listener;
	@SuppressWarnings("UnusedDeclaration")
    private String fontSize;
	@SuppressWarnings("UnusedDeclaration")
    private String fontFamily;
	private int preferenceStyle;
	private final LayoutInflater inflater;
    private String selfAddress;
    
	public ConversationListAdapter(Context context, Cursor cursor, int mode) {
	    // Passing false still registers a content observer, so cursor changes reach
	    // onContentChanged instead of causing a requery.
	    super(context, cursor, false /* auto-requery */);
	    this.context = context;
	    this.cursor = cursor;
	    this.mode = mode;

        inflater = LayoutInflater.from(context);

        // Mode 3 means compact and mode 2 means folder; any other value leaves both false.
        compactMode = (this.mode == 3);
	    folderMode = (this.mode == 2);
        customBackground = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("inbox_ui_background", false);
	    
	    avatarSource = ThemeManager.getInstance(context.getApplicationContext());
	    
	    // Load all preferences once
	    loadPreferences();

	    if (defaultAvatar == null) {
	        int px = context.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
	        // The skinned avatar path casts the context to Activity, so an adapter built with a
	        // plain Context fails here when the skin has a context set.
	        if(avatarSource.isContextSet()){
		    	defaultAvatar = MessageUtils.scaleDrawable(avatarSource.loadDrawable("Drawable", "avatar", 0, (Activity) this.context), px, px);
		    }else{
		    	defaultAvatar = MessageUtils.scaleDrawable(context.getResources().getDrawable(R.drawable.ic_contact_picture), px, px);
		    }
	    }
	}

    /**
     * These initializers run right after super(), before the constructor body, so the
     * constructor's assignments are the values that stick.
     */
    private boolean compactMode = false;
    private int mode = 0;
    private boolean folderMode = false;
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view instanceof MaterialRippleLayout) {
			MaterialRippleLayout ripple = ((MaterialRippleLayout)view);
			ripple.setCustomConversationBackground(customBackground);
			ConversationListItem headerView = (ConversationListItem)ripple.getChildView();
			// Only the standard mode re-applies the theme on every bind.
			if(!compactMode && !folderMode) {
                headerView.applyTheme();
            }
			headerView.setDefaultContactImage(defaultAvatar);
			
			Conversation conv = Conversation.fromCursor(context, cursor, compactMode);
			ripple.setConversation(conv);
			ripple.refreshConversationView();
			headerView.setPreferences(preferenceStyle);
			headerView.bindConversation(context, conv);
            // selfAddress stays null until loadSelfAddress has been called.
            headerView.updateMuteIcon(selfAddress);
		} else {
			Log.e("Mms", "Unexpected bound view: " + view);
		}
	}
	
	public void loadSelfAddress() {
	    selfAddress = MessageUtils.getMuteList(context);
	}

    private final boolean customBackground;
    private Drawable defaultAvatar;
    private SkinInflater avatarSource;

	// Default RecyclerListener
	@Override
	public void onMovedToScrapHeap(View listItem) {
		ConversationListItem conList = null;
		if(listItem instanceof ConversationListItem){
			conList = (ConversationListItem) listItem;
		}else{
			// Any row that is not a ConversationListItem is assumed to be a MaterialRippleLayout;
			// another type throws ClassCastException.
			MaterialRippleLayout mRipple = (MaterialRippleLayout)listItem;
			conList = (ConversationListItem)mRipple.getChildView();
		}
		conList.clearContent();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    return inflater.inflate(R.layout.conversation_list_item, parent, false);
	}

	public void setListener(ContentChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onContentChanged() {
		// Modes 1, 2 and 3 always notify; every other mode notifies only while the adapter's
		// current cursor is open.
		if (mode != 1 && mode != 2 && mode != 3 && (getCursor() == null || getCursor().isClosed())) {
			return;
		}
		if (listener != null) {
			listener.onAdapterContentChanged(this);
		}
	}
	
	public void markAllConversations() {
        final int count = getCount();

        // getItem moves the adapter's cursor to position i and returns that same cursor.
        for (int i=0; i<count; i++) {        
            Cursor cursor = (Cursor) getItem(i);

            final Conversation conv = Conversation.fromCursor(context, cursor);
            
            // The loop stops at the first row that yields no Conversation; later rows keep their
            // unread state.
            if (conv == null) {
                break;
            } else {
                conv.setUnread(false);
            }    
        }
    }

	/**
	 * preferenceStyle is re-read on each call, while fontSize and fontFamily are loaded only when
	 * still null.
	 */
	private void loadPreferences() {
	    preferenceStyle = BubbleUtil.getInboxTextColor(context);
	    if (fontSize == null) { fontSize = (PreferenceManager.getDefaultSharedPreferences(context).getString("font_size", "Normal")); }
	    if (fontFamily == null) { fontFamily = (MessageUtils.getFontPreference(context)); }
	}
}
