/*
 * Shows the message threads as a scrolling list, either the main list or the strangers list
 * (picked by comparing the activity title with the strangers_message string), and keeps it current
 * as the store changes. reloadConversations starts an async thread query on QueryHandler.
 * QueryThread then turns the returned cursor into ConversationEntry lists off the main thread, and
 * cursorHandler copies them into the static lists the adapter was built over.
 * onConversationsLoaded then restores scroll, refreshes the adapter and closes the cursor. A long
 * press opens a per-thread menu, and a multi-select action mode handles several rows at once. Rows
 * with thread id -1 are the ad placeholder and rows with -2 are the strangers folder.
 */
package com.sms.nice.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.BatNativeAd;
import com.obrivio.ObrivioLib;
import com.obrivio.IAdListener;
import com.crash.reporting.core.util.ErrorReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sms.nice.DefaultSmsHelper;
import com.sms.nice.MmsApp;
import com.sms.nice.MmsLog;
import com.sms.nice.R;
import com.sms.nice.ad.AdConfig;
import com.sms.nice.ad.AdConfig.AdBean;
import com.sms.nice.ad.AdTracker;
import com.sms.nice.cache.AbConfigGroup;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.data.AddressParser;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.IndividualData;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.RecipientList;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.lib.ui.FloatingActionButton;
import com.sms.nice.popup.ContextMenuPopup;
import com.sms.nice.privatebox.DeleteThreadsTask;
import com.sms.nice.privatebox.MoveThreadsTask;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.privatebox.ResultCallback;
import com.sms.nice.security.LockPatternActivity;
import com.sms.nice.security.SecurityUtils;
import com.sms.nice.security.pin.KeyguardPinActivity;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.transaction.MessagingNotification;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;
import com.sms.nice.util.AdActionListener;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.ConversationListAdapter;
import com.sms.nice.util.ConversationStateManager;
import com.sms.nice.util.DeleteAllTask;
import com.sms.nice.util.DeleteCallback;
import com.sms.nice.util.MessageUtils;
import com.sms.nice.widget.ContentChangeNotifier;
import com.sms.nice.widget.MmsWidgetProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The host activity must implement ConversationListCallback, because onAttach casts it without a
 * check. One list view and one adapter serve both modes, and strangerMode decides whether
 * positions index conversations or strangerConversations.
 */
public class ConversationListFragment extends Fragment
        implements AdapterView.OnItemClickListener, MoveThreadsTask.CompletionListener,
        AdActionListener, ConversationStateManager.ConversationStateListener {

    /**
     * Tokens let the async handler's completion callbacks tell operations apart. onQueryComplete
     * and onDeleteComplete switch on them, so each value must stay distinct.
     */
    private static final int THREAD_LIST_QUERY_TOKEN = 1701;
    private static final int UNREAD_THREADS_QUERY_TOKEN = 1702;
    private static final int DELETE_CONVERSATION_TOKEN = 1801;
    private static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1803;
    /**
     * Set in onAttach and nulled in onDetach. Most uses check for null, and buildConversationList
     * refills it by casting the context when it finds it null.
     */
    private ConversationListCallback callback;
    /**
     * True between onStart and onStop, and readable from anywhere because it is static.
     */
    public static boolean conversationListVisible = false;
    /**
     * queryLock makes buildConversationList runs on different QueryThreads take turns instead of
     * overlapping.
     */
    private QueryThread queryThread = null;
    private Object queryLock = new Object();
    /**
     * Screen density from the default display's metrics, rewritten on each onCreateView and shared
     * statically.
     */
    public static float density;
    /**
     * Set when onCreateView asks to become the default SMS app. The next onResume clears it
     * instead of calling callback.refreshList, so that one refresh is skipped.
     */
    private boolean showingPermissionPrompt;

    private QueryHandler queryHandler;
    private ConversationListAdapter adapter;
    private MultiSelectCallback multiSelectCallback;
    private Handler handler = new Handler();
    /**
     * Set in each onStart and consumed by the first onConversationsLoaded after it. That makes the
     * obsolete-thread cleanup and the mark-as-seen run once per start.
     */
    private boolean obsoleteCleanupNeeded;
    public static boolean multiSelectActive;
    /**
     * True once a loaded list is on screen. setAdBean and applyAdBean check it to decide whether
     * to insert the ad placeholder at once or leave it for the next build.
     */
    private boolean resumed;
    /**
     * Static so that the static refreshVisibleItems can reach the rows. onDestroyView sets it back
     * to null.
     */
    private static ConversationListListView listView;
    /**
     * -1 means no scroll restore is pending. Otherwise onConversationsLoaded scrolls to this
     * position once and then resets it to -1.
     */
    private int lastListPosition = -1;
    /**
     * lastIndex and currentIndex walk movedThreadIds during a multi-thread move. Each completion
     * moves currentIndex on until it equals lastIndex.
     */
    private int lastIndex = 0;
    private int currentIndex = 0;
    /**
     * While true, observer-driven reloads are skipped, so rows removed locally for a move do not
     * come back before the moves finish.
     */
    private boolean movingToPrivate = false;
    /**
     * Set when a QueryThread starts and cleared in onConversationsLoaded. A thread-list cursor
     * that arrives in between does not start a second build.
     */
    private boolean queryRunning = false;
    /**
     * bindAdapter hands these list objects to the adapter. cursorHandler clears and refills them
     * in place rather than assigning new lists, so the adapter keeps reading the same objects.
     */
    private static ArrayList<ConversationEntry> conversations;
    private static ArrayList<ConversationEntry> strangerConversations;
    /**
     * Read from preferences in onResume. When true, unnamed single-recipient threads are split
     * into the strangers list and a folder row stands in for them.
     */
    private boolean collapseUnnamedContacts;
    /**
     * Set while building when an unnamed single-recipient thread is found, and it gates the
     * strangers folder row with thread id -2.
     */
    private boolean hasUnnamedStrangers = false;
    private boolean strangerMode;
    private ContextMenuPopup contextMenu;
    private boolean privateBoxMode;
    /**
     * Pinned keys, each followed by MessageUtils.ADDRESS_SEPARATOR. A key is the recipient
     * addresses with non-digits stripped, joined by "_". For example, "+1 555-0100" and "555 0199"
     * give the key 15550100_5550199.
     */
    private String pinnedThreads;
    private boolean hasPinnedThreads;
    /**
     * Thread ids chosen for a batch move, in the order they are moved one at a time.
     */
    private ArrayList<Long> movedThreadIds;
    /**
     * Box the list last showed, kept statically so that a new fragment instance still notices a
     * change of box in pickBox.
     */
    private static int listedBox;

    /**
     * Item ids for the long-press menu, matched in ThreadMenuListener.onMenuItemClick.
     */
    private static final int MENU_CONFIG_THREAD = 0;
    private static final int MENU_DELETE = 1;
    private static final int MENU_VIEW_CONTACT = 2;
    private static final int MENU_ADD_TO_CONTACTS = 3;
    private static final int MENU_MOVE_THREAD = 4;
    private static final int MENU_MULTI_MODE = 6;
    private static final int MENU_DELETE_ALL = 9;
    private static final int MENU_PIN = 10;

    private View rootView;
    private FloatingActionButton fab;
    private ThemeManager abConfig;
    /**
     * Ad chosen for the placeholder row. It is cleared when removeAdPlaceholder takes the row out.
     */
    private AdBean adBean;
    /**
     * Used to retry setAdBean through showAdRunnable when no adapter exists yet.
     */
    private Handler adHandler = new Handler();
    private BatNativeAd batNativeAd;
    private NativeAd facebookAd;

    /**
     * Looks up the pressed row in whichever list is active and builds a ContextMenuPopup for its
     * thread. Rows past the end of the list, the folder row and the ad row get no menu, and the
     * listener returns false so the list handles the press itself.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
            Conversation conv = null;
            int threadId = 0;
            // In the main list the conversation is fetched for the current box (queryHandler's sub
            // id); in stranger mode it is fetched without one.
            if (!strangerMode) {
                if (conversations.size() > 0 && conversations.size() > position) {
                    ConversationEntry current = conversations.get(position);
                    if (current != null) {
                        // -2 marks the strangers folder row, which has no thread of its own.
                        if (current.getThreadId() == -2) {
                            return false;
                        }
                        threadId = current.getThreadId();
                        conv = Conversation.get(getActivity(), threadId, queryHandler.getSubId(), false);
                    }
                }
            } else {
                if (strangerConversations.size() > 0 && strangerConversations.size() > position) {
                    ConversationEntry current = strangerConversations.get(position);
                    if (current == null) {
                        return false;
                    }
                    threadId = current.getThreadId();
                    conv = Conversation.get(getActivity(), threadId, false);
                }
            }
            boolean clickResult = false;
            // A -1 thread id is the ad placeholder row, which has no conversation to act on.
            if (conv != null && threadId != -1) {
                contextMenu = new ContextMenuPopup(getActivity(), view, position, id);
                RecipientList recipients = conv.getRecipients();
                contextMenu.setTitle(recipients.joinWith(","));
                ThreadMenuListener listener = new ThreadMenuListener(conv, position);
                // Contact actions only make sense with one recipient. They offer view or add
                // depending on whether that recipient is already in contacts.
                if (recipients.size() == 1) {
                    MenuItem item = contextMenu.add(0, MENU_CONFIG_THREAD, 0, R.string.config_thread);
                    item.setOnMenuItemClickListener(listener);
                    item.setIcon(R.drawable.menu_config_thread);
                    if (recipients.get(0).existsInContacts()) {
                        item = contextMenu.add(0, MENU_VIEW_CONTACT, 0, R.string.menu_view_contact);
                        item.setOnMenuItemClickListener(listener);
                        item.setIcon(R.drawable.menu_view_contact);
                    } else {
                        item = contextMenu.add(0, MENU_ADD_TO_CONTACTS, 0, R.string.menu_add_to_contacts);
                        item.setOnMenuItemClickListener(listener);
                        item.setIcon(R.drawable.menu_add_to_people);
                    }
                }
                // privateBoxMode mirrors DefaultSmsHelper.isDefaultSmsApp as checked in onResume.
                // Delete, move, multi-select and pin are offered only then.
                if (privateBoxMode) {
                    MenuItem deleteItem = contextMenu.add(0, MENU_DELETE, 0, R.string.menu_delete);
                    deleteItem.setOnMenuItemClickListener(listener);
                    deleteItem.setIcon(R.drawable.menu_delete);
                    // In box 1 the same item moves the thread out of the private box instead of
                    // in.
                    MenuItem moveToPrivateItem = contextMenu.add(0, MENU_MOVE_THREAD, 0,
                            queryHandler.getSubId() == 1 ? R.string.move_out_of_privacy : R.string.move_to_privacy);
                    moveToPrivateItem.setOnMenuItemClickListener(listener);
                    moveToPrivateItem.setIcon(R.drawable.menu_move_to_private_box);
                    MenuItem multiSelectModeItem = contextMenu.add(0, MENU_MULTI_MODE, 0, R.string.menu_multi_mode);
                    multiSelectModeItem.setOnMenuItemClickListener(listener);
                    multiSelectModeItem.setIcon(R.drawable.menu_batch_mode);
                    // Builds the same digit-only, "_"-joined key that pinnedThreads stores.
                    // isPinned is rechecked after each address, so its final value is for the full
                    // key.
                    String addressString = "";
                    boolean isPinned = false;
                    for (Recipient recipient : recipients) {
                        String address = recipient.getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            if (TextUtils.isEmpty(addressString)) {
                                addressString = address.replaceAll("\\D+", "");
                            } else {
                                addressString += "_" + address.replaceAll("\\D+", "");
                            }
                            isPinned = MessageUtils.containsSeparatedItem(pinnedThreads, addressString);
                        }
                    }
                    MenuItem pinItem;
                    if (isPinned) {
                        pinItem = contextMenu.add(0, MENU_PIN, 0, R.string.menu_un_pin);
                        pinItem.setOnMenuItemClickListener(listener);
                        pinItem.setIcon(R.drawable.menu_unpin_to_top);
                    } else {
                        pinItem = contextMenu.add(0, MENU_PIN, 0, R.string.menu_pin);
                        pinItem.setOnMenuItemClickListener(listener);
                        pinItem.setIcon(R.drawable.menu_pin_to_top);
                    }
                }

                // contextMenuShowing goes false on dismiss. onItemClick ignores taps while it is
                // true.
                contextMenu.setCanceledOnTouchOutside(true);
                contextMenu.setCancelable(true);
                contextMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        contextMenuShowing = false;
                    }
                });
                contextMenu.show();
                clickResult = true;
            }
            return clickResult;
        }
    };
    private boolean contextMenuShowing = false;

    /**
     * onKey listener for key press in the conversation list. Handles deleting a
     * conversation if the key is a DEL.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events for DEL are handled. Every other key falls through to the
            // default handling by returning false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        long id = listView.getSelectedItemId();
                        // Only delete when a conversation is selected.
                        if (id > 0) {
                            // queryHandler acts as the DeleteCallback, so the locked-message check
                            // lands in its onQueryComplete, which shows the confirm dialog.
                            deleteThread(id, queryHandler);
                        }
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Posted from onConversationsLoaded once per start. It checks the shared draft state for box 0
     * before deleting obsolete threads.
     */
    private final Runnable deleteObsoleteRunnable = new Runnable() {
        @Override
        public void run() {
            // While a draft is being saved, retry a bit later.
            if (Log.isLoggable("Mms", Log.VERBOSE)) {
                MmsLog.log("mDeleteObsoleteThreadsRunnable getSavingDraft(): " +
                        ConversationStateManager.getInstance(0).isSavingDraft());
            }

            // Polls once a second until no draft is being saved, then starts the obsolete-thread
            // delete with its own token.
            if (ConversationStateManager.getInstance(0).isSavingDraft()) {
                handler.postDelayed(deleteObsoleteRunnable, 1000L);
            } else {
                Conversation.startDeleteObsolete(queryHandler, DELETE_OBSOLETE_THREADS_TOKEN);
            }
        }
    };

    /**
     * Any adapter content change triggers a full thread query rather than a local update.
     */
    private final ContentChangeNotifier.ContentChangeListener refreshListener =
            new ContentChangeNotifier.ContentChangeListener() {
        @Override
        public void onAdapterContentChanged(ContentChangeNotifier notifier) {
            reloadConversations();
        }
    };

    /**
     * Registered 300 ms after onResume and removed in onPause. reloadPending throttles it: the
     * first change reloads at once and disarms, and reloadRunnable re-arms and reloads again
     * reloadDelayMs later. For example, three changes within 200 ms cause one reload at the first
     * change and one at 200 ms.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (reloadPending) {
                reloadPending = false;
                uiHandler.postDelayed(reloadRunnable, reloadDelayMs);
                reloadIfChanged();
            }
        }
    };

    private int reloadDelayMs = 200;
    private Handler uiHandler = new Handler();
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadPending = true;
            reloadIfChanged();
        }
    };
    private boolean reloadPending;

    /**
     * Both the observer and reloadRunnable come through here, so a move in progress holds off
     * both.
     */
    private void reloadIfChanged() {
        if (!movingToPrivate) {
            reloadConversations();
        }
    }


    /**
     * Overrides dispatchMessage, so every message, whatever its what value, is taken as a build
     * result {cursor, main list, strangers list}. It swaps the lists in on the thread that built
     * the fragment before onConversationsLoaded runs.
     */
    private Handler cursorHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Object[] built = (Object[]) msg.obj;
            ensureConversationLists();
            conversations.clear();
            conversations.addAll((ArrayList<ConversationEntry>) built[1]);
            strangerConversations.clear();
            strangerConversations.addAll((ArrayList<ConversationEntry>) built[2]);
            Cursor cursor = (Cursor) built[0];
            onConversationsLoaded(cursor);
        }
    };
    /**
     * projection and unreadSelection are the query and update arguments used by markAllRead.
     */
    public final String[] projection = new String[]{"_id"};
    public final String unreadSelection = "(read=0 OR seen=0)";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-empty stored pin string turns on pinned sorting for the builds that follow.
        pinnedThreads = MessageUtils.getPinOnTopValue(getActivity());
        if (!TextUtils.isEmpty(pinnedThreads)) {
            hasPinnedThreads = true;
        }
        // The mode comes from the activity title, so a strangers activity must carry exactly the
        // strangers_message string as its title.
        if (getActivity().getTitle().equals(getString(R.string.strangers_message))) {
            strangerMode = true;
        } else {
            strangerMode = false;
        }
        if (strangerMode) {
            if (callback != null) {
                callback.setTitleMode(2);
            }
        } else {
            if (callback != null) {
                callback.setTitleMode(1);
            }
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = outMetrics.density;
        rootView = inflater.inflate(R.layout.conversation_list_screen, container, false);
        abConfig = ThemeManager.getInstance(getActivity().getApplicationContext());
        // Skinning is applied only once the theme manager has its context.
        if (abConfig.isContextSet()) {
            abConfig.applySkin(rootView, "ConversationList.RelativeLayout", 0, getActivity());
        }

        promoBanner = (RelativeLayout) rootView.findViewById(R.id.banner_sms_promo);
        // Starts on box 0. pickBox in onResume may replace the handler for the other box.
        queryHandler = new QueryHandler(0);

        setupListView(rootView);
        bindAdapter(); // must set adapter after setupListView, cause adapter use listView which generated from setupListView
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewConversation();
                Analytics.logEvent(getActivity(), "click_new_sms");
            }
        });

        ViewCompat.setElevation(fab, getResources().getDimension(R.dimen.fab_elevation_lollipop));
        // An A/B style of 1 or more drops the compose button's image; lower styles drop its
        // background instead.
        if (abConfig.isContextSet()) {
            AbConfigGroup abConfigGroup = abConfig.getAbConfig();
            if (abConfigGroup != null) {
                int fabOffStyle = abConfigGroup.getStyle();
                if (fabOffStyle >= 1) {
                    fab.setImageDrawable(null);
                } else {
                    fab.setBackgroundDrawable(null);
                }
            }
        }
        // The strangers list has no compose button.
        if (getActivity() instanceof StrangerConversationList) {
            fab.setVisibility(View.GONE);
        }

        // The saved position and offset are applied by the next onConversationsLoaded, not here.
        if (savedInstanceState != null) {
            lastListPosition = savedInstanceState.getInt("last_list_pos", -1);
            lastListOffset = savedInstanceState.getInt("last_list_offset", 0);
        } else {
            lastListPosition = -1;
            lastListOffset = 0;
        }

        // From KitKat on, a non-default app without app lock asks for the default SMS role. The
        // flag skips the refresh in the resume that follows the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!DefaultSmsHelper.isDefaultSmsApp(getActivity())
                    && !SecurityUtils.isAppLockEnabled(getActivity())) {
                MessageUtils.requestDefaultSmsApp(getActivity());
                showingPermissionPrompt = true;
            }
        }
        return rootView;
    }

    public boolean isStrangerMode() {
        return strangerMode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ConversationListCallback.
        callback = (ConversationListCallback) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Assigns the static listView and wires keys, long press and multi-select. onResume later
     * switches the choice mode to none so that a long press reaches the thread menu.
     */
    private void setupListView(View fragmentView) {
        listView = (ConversationListListView) fragmentView.findViewById(android.R.id.list);
        listView.setMainActivityCallback(callback);
        listView.setOnKeyListener(keyListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setDivider(null);
        //multi select
        if (multiSelectCallback == null) {
            multiSelectCallback = new MultiSelectCallback();
        }
        listView.setMultiChoiceModeListener(multiSelectCallback);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * ensureConversationLists must run first so the adapter gets the same list objects that
     * cursorHandler refills later.
     */
    private void bindAdapter() {
        ensureConversationLists();
        if (strangerMode) {
            adapter = new ConversationListAdapter(this.getActivity(), 0,
                    strangerConversations, true, pinnedThreads);
        } else {
            adapter = new ConversationListAdapter(this.getActivity(), 0, conversations, false, pinnedThreads);
        }
        adapter.setActionListener(this);
        adapter.setOnContentChangedListener(refreshListener);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Only logs; an incoming intent changes nothing here.
     */
    public void handleNewIntent(Intent intent) {
        DebugLog.warn("onNewIntent");
    }

    protected void openNewConversation() {
        startNewMessage();
    }

    /**
     * Stores the values onPause captured, which onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("last_list_pos", lastListPosition);
        outState.putInt("last_list_offset", lastListOffset);
    }

    private int lastListOffset;

    /**
     * Captures the first visible row and its pixel offset, then stops observing. An exception
     * while unregistering is only printed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (listView != null) {
            ListView listInstance = listView;
            // Save the position and the scroll offset of the first visible item.
            lastListPosition = listInstance.getFirstVisiblePosition();
            View v = listInstance.getChildAt(0);
            // With no child rows the offset falls back to 0.
            lastListOffset = (v == null) ? 0 : v.getTop();
        }

        // Stop observing conversation changes while paused.
        try {
            if (getActivity() != null && getActivity().getContentResolver() != null) {
                getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.onPageEnd("ConversationList");
    }

    /**
     * pickBox runs first, because switching boxes sets the MmsApp query flag that the decision
     * below reads.
     */
    @Override
    public void onResume() {
        super.onResume();
        pickBox();
        boolean isNeedQueryDataBase;
        // Query when flagged. Also query when collapsing is on and either list is empty, or when
        // the main list is empty. Otherwise the existing rows are just redrawn. The collapse check
        // uses the previous value, since the preference is re-read right after.
        if (MmsApp.isQueryNeeded()) {
            isNeedQueryDataBase = true;
        } else if (collapseUnnamedContacts && (conversations == null || conversations.size() == 0
                || strangerConversations == null || strangerConversations.size() == 0)) {
            isNeedQueryDataBase = true;
        } else if (conversations != null && conversations.size() != 0) {
            isNeedQueryDataBase = false;
        } else {
            isNeedQueryDataBase = true;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        collapseUnnamedContacts = sharedPreferences.getBoolean("pref_collapse_unnamed_contacts_messages", false);

        // A reload leaves resumed false until onConversationsLoaded sets it. Redrawing existing
        // data counts as resumed at once.
        if (isNeedQueryDataBase) {
            MmsApp.setQueryNeeded(false);
            reloadConversations();
            resumed = false;
        } else {
            adapter.notifyDataSetChanged();
            resumed = true;
        }
        DebugLog.warn("isNeedQueryDataBase:" + isNeedQueryDataBase);
        boolean privateBox = DefaultSmsHelper.isDefaultSmsApp(getActivity());

        // A change in default-app status flips privateBoxMode and rebuilds the options menu.
        if (privateBox != privateBoxMode) {
            privateBoxMode = privateBox;
            getActivity().invalidateOptionsMenu();
        }

        if (listView != null) {
            // A long press shows the thread menu (a modal choice mode would take it over); its
            // "select several", offered only to the default SMS app, starts multi-select.
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

            if (promoBanner != null) {
                // The promo banner shows only when the app is neither the default SMS app nor able
                // to send SMS.
                if (privateBoxMode || DefaultSmsHelper.canSendSms(getActivity())) {
                    promoBanner.setVisibility(View.GONE);
                } else {
                    updatePromoBanner();
                    promoBanner.setVisibility(View.VISIBLE);
                }
            }
            ManageNotification.cancelAll(getActivity());
            // The observer is registered after a 300 ms delay and only if the fragment is still
            // attached then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity().getContentResolver() != null) {
                        getActivity().getContentResolver().registerContentObserver(
                                Conversation.CONTENT_URI, true, contentObserver);
                    }
                }
            }, 300);

            // Arms the observer throttle so the first change after resuming reloads at once.
            reloadPending = true;
            if (showingPermissionPrompt) {
                showingPermissionPrompt = false;
            } else if (callback != null) {
                callback.refreshList();
            }

            // Below Lollipop the button is shown explicitly on each resume.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                fab.show();
            }
            updateFabLongClick();
            Analytics.onPageStart("ConversationList");
        }
    }

    /**
     * When the private box is enabled, a long press on the compose button opens the lock screen
     * that matches the lock type and asks the host to open the box. Otherwise the long press is
     * removed.
     */
    private void updateFabLongClick() {
        if (BubbleUtil.isPrivateBoxEnabled(getActivity())) {
            fab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Activity context = getActivity();
                    // 0 unlocks with a pattern, 1 with a PIN.
                    switch (SecurityUtils.getLockType(context)) {
                        case 0:
                            LockPatternActivity.start(context, SecurityUtils.LockType.PRIVATE_BOX);
                            break;
                        case 1:
                            KeyguardPinActivity.start(context, SecurityUtils.LockType.PRIVATE_BOX);
                            break;
                        default:
                            break;
                    }

                    // This runs right after starting the lock activity, whatever the lock type,
                    // including types with no matching screen.
                    callback.openPrivateBox(true);
                    return true;
                }
            });
        } else {
            fab.setOnLongClickListener(null);
        }
    }

    private RelativeLayout promoBanner;

    /**
     * Looks up the current default SMS app. If its icon or info cannot be read, the banner opens
     * messaging settings; otherwise it asks to become the default SMS app.
     */
    private void updatePromoBanner() {
        PackageManager mPm = getActivity().getPackageManager();
        // Get the icon for the default messaging app.
        String packageName = android.provider.Telephony.Sms.getDefaultSmsPackage(getActivity());
        Drawable icon = null;
        ApplicationInfo info = null;
        try {
            icon = mPm.getApplicationIcon(packageName);
            info = mPm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (icon == null || info == null) {
            promoBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MessagingPreferenceActivity.class);
                    getActivity().startActivityIfNeeded(intent, -1);
                }
            });
        } else {
            promoBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MessageUtils.requestDefaultSmsApp(getActivity());
                }
            });
        }
    }

    /**
     * Closes SMS popups, cancels a notification and joins the draft-state listeners. It also arms
     * the once-per-start cleanup and reloads all recipients when the conversation cache is stale.
     */
    @Override
    public void onStart() {
        super.onStart();
        SmsPopupActivity.finishAll();
        MessagingNotification.cancelNotification(getActivity(), 239);

        ConversationStateManager.getInstance(0).addListener(this);
        obsoleteCleanupNeeded = true;
        conversationListVisible = true;

        if (!Conversation.isCacheValid()) {
            Recipient.loadAll();
        }
    }

    /**
     * Cancels pending list queries, leaves the draft-state listeners and clears the content of
     * every visible row. The list goes back to modal multi-choice until the next resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelQueries();
        conversationListVisible = false;
        ConversationStateManager.getInstance(0).removeListener(this);
        // just clear views in list
        refreshVisibleItems(null);

        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        }
    }

    /**
     * Only the main list is refreshed; in stranger mode this does nothing.
     */
    public void refreshAdapter() {
        if (adapter != null && !strangerMode) {
            adapter.release();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the content of row views currently attached to the list. A null collection clears all
     * of them; otherwise only rows whose thread id is in the collection are cleared. Rows scrolled
     * off screen are not touched.
     */
    public static void refreshVisibleItems(Collection<Long> threadIds) {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i).findViewById(R.id.conversationListItem);
                if (view instanceof ConversationListItem) {
                    ConversationListItem convListItem =
                            (ConversationListItem) view;
                    if (threadIds == null) {
                        convListItem.clearContent();
                    } else {
                        Conversation conv = convListItem.getConversation();
                        long threadId = conv.getThreadId();
                        if (threadIds.contains(threadId)) {
                            convListItem.clearContent();
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the list whenever the shared draft state reports a change for any thread.
     */
    @Override
    public void onDraftChanged(final long threadId, final boolean hasDraft) {
        // Run notifyDataSetChanged() on the main thread.
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Log.isLoggable("Mms", Log.VERBOSE)) {
                    logDebug("onDraftChanged: threadId=" + threadId + ", hasDraft=" + hasDraft);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** The private box, once its lock is passed, lists the private store's threads. */
    public void pickBox() {
        int box = callback != null && callback.isStrangerMode() ? 1 : 0;
        if (box != queryHandler.getSubId() || box != listedBox) {
            queryHandler = new QueryHandler(box);
            adapter.setBox(box);
            listedBox = box;
            MmsApp.setQueryNeeded(true);
        }
    }

    /**
     * Starts the async thread query whose cursor arrives in onQueryComplete under
     * THREAD_LIST_QUERY_TOKEN. The adapter rereads its preferences at the same time. A
     * SQLiteException is logged and reported, leaving the current list on screen.
     */
    public void reloadConversations() {
        try {
            Conversation.startQuery(queryHandler, THREAD_LIST_QUERY_TOKEN);
            if (adapter != null) {
                adapter.reloadPrefs();
            }
        } catch (SQLiteException e) {
            Log.e("xx", "sqlexception:" + e.getMessage());
            ErrorReporter.report(getActivity(), e);
        }
    }

    /**
     * Cancels only the two list query tokens; deletes already started still run.
     */
    private void cancelQueries() {
        if (queryHandler != null) {
            queryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
            queryHandler.cancelOperation(UNREAD_THREADS_QUERY_TOKEN);
        }
    }

    /**
     * Ignores taps while the context menu is showing or once the fragment is detached. A broadcast
     * is sent on each handled tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        Context activity = getActivity();
        if (activity != null && contextMenuShowing == false) {
            activity.sendBroadcast(new Intent("FacebookAdService.action"));
            ConversationEntry item = null;
            if (!strangerMode) {
                // A position past the end of the active list does nothing.
                if (position >= conversations.size()) {
                    //do nothing
                    return;
                }
                item = conversations.get(position);
            } else {
                if (position >= strangerConversations.size()) {
                    //do nothing
                    return;
                }
                item = strangerConversations.get(position);
            }
            long threadId = item.getThreadId();
            // The folder row opens the strangers list. The ad row (-1) does nothing here, and any
            // other row opens its thread.
            if (threadId == -2) {
                StrangerConversationList.open(activity);
            } else if (threadId != -1) {
                openConversation(threadId);
            }
        }
    }

    private void startNewMessage() {
        // Thread 0 and box 0 start a blank compose screen.
        startActivity(ComposeMessageActivity.createIntent(getActivity(), 0, 0));
    }

    /**
     * Passes the handler's box so compose opens the thread from the same store.
     */
    private void openConversation(long threadId) {
        if (strangerMode) {
            startActivity(ComposeMessageActivity.createStrangerIntent(getActivity(), threadId, queryHandler.getSubId()));
        } else {
            startActivity(ComposeMessageActivity.createIntent(getActivity(), threadId, queryHandler.getSubId()));
        }
    }

    /**
     * Builds an insert-or-edit contact intent. Email addresses go into the email field; anything
     * else becomes a mobile phone number.
     */
    public static Intent createContactIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        if (android.provider.Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(Intents.Insert.EMAIL, address);
        } else {
            intent.putExtra(Intents.Insert.PHONE, address);
            intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * -1 stands for every thread and becomes a null collection, which the later steps read as
     * delete all.
     */
    public static void deleteThread(long threadId, final DeleteCallback callback) {
        Collection<Long> threadIds = null;
        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }

        deleteThreads(threadIds, callback);
    }

    /**
     * Only queries for locked messages. The DeleteCallback's query completion receives the ids as
     * its cookie and goes on from there to the confirm dialog.
     */
    public static void deleteThreads(Collection<Long> threadIds, final DeleteCallback callback) {
        Conversation.startQueryHaveLockedMessages(callback, threadIds, HAVE_LOCKED_MESSAGES_TOKEN);
    }

    /**
     * Null ids get the delete-all wording; otherwise the plural text carries the count, for
     * example "3". The locked-message checkbox appears only when locked messages exist, and its
     * initial state is pushed to the listener at once.
     */
    public static void showDeleteDialog(final DeleteThreadListener listener,
                                        Collection<Long> threadIds,
                                        boolean haveLockedMessages,
                                        Context context,
                                        DialogInterface.OnDismissListener dismissListener) {
        View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView msg = (TextView) contents.findViewById(R.id.message);

        if (threadIds == null) {
            msg.setText(R.string.confirm_delete_all_conversations);
        } else {
            // Show the number of threads getting deleted in the confirmation dialog.
            int cnt = threadIds.size();
            msg.setText(context.getResources().getQuantityString(
                    R.plurals.confirm_delete_conversation, cnt, cnt));
        }

        final CheckBox checkbox = (CheckBox) contents.findViewById(R.id.delete_locked);
        if (!haveLockedMessages) {
            checkbox.setVisibility(View.GONE);
        } else {
            listener.setDeleteLocked(checkbox.isChecked());
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setDeleteLocked(checkbox.isChecked());
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm_dialog_title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.no, null)
                .setView(contents);
        // The dismiss listener is attached only from API 17 on, so older devices skip the reload
        // it triggers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.show();
    }

    /**
     * Acts on the conversation and list position captured at long press. It returns false from
     * every click.
     */
    private final class ThreadMenuListener implements MenuItem.OnMenuItemClickListener {
        private Conversation conversation;
        private int position;

        public ThreadMenuListener(Conversation conversation, int position) {
            this.conversation = conversation;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (conversation != null) {
                Conversation conv = conversation;
                long threadId = conv.getThreadId();
                switch (item.getItemId()) {
                    case MENU_CONFIG_THREAD:
                    case MENU_ADD_TO_CONTACTS:
                    case MENU_VIEW_CONTACT:
                        // The three contact items all open the individual settings screen for the
                        // first recipient, with mode 0.
                        IndividualData infoItem = new IndividualData();
                        if (conversation != null && conversation.getRecipients()
                                != null && conversation.getRecipients().size() != 0) {
                            Recipient recipient = conversation.getRecipients().get(0);
                            if (recipient != null) {
                                String contactName = recipient.getName();
                                String address = recipient.getAddress();
                                infoItem.setName(contactName);
                                infoItem.setAddress(address);
                                infoItem.setThreadId(conversation.getThreadId());
                                int contactID = recipient.getContactId();
                                infoItem.setExistsInContacts(recipient.existsInContacts());
                                infoItem.setContactId(contactID);
                                infoItem.setMode(0);
                                Intent intent = new Intent();
                                intent.putExtra("data", infoItem);
                                intent.setClass(getActivity(), IndividualSettingActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case MENU_DELETE: {
                        deleteThread(threadId, queryHandler);
                        break;
                    }
                    // Resetting both indices to 0 makes the single move finish on its first
                    // completion, because currentIndex then equals lastIndex.
                    case MENU_MOVE_THREAD:
                        currentIndex = 0;
                        lastIndex = 0;
                        moveThread(threadId);
                        break;
                    // Switches the list to modal multi-choice, starts the action mode and checks
                    // the pressed row. multiSelectActive stops a pending reset from
                    // onDestroyActionMode from turning the mode off again.
                    case MENU_MULTI_MODE:
                        if (position != -1) {
                            if (listView == null && rootView != null) {
                                listView = (ConversationListListView) rootView.findViewById(android.R.id.list);
                            }
                            if (listView != null) {
                                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                                listView.setDivider(null);
                                //multi select
                                if (multiSelectCallback == null) {
                                    multiSelectCallback = new MultiSelectCallback();
                                }
                                listView.setMultiChoiceModeListener(multiSelectCallback);
                                listView.startActionMode(multiSelectCallback);
                                listView.setItemChecked(position, true);
                                multiSelectActive = true;
                            }
                        }
                        break;
                    case MENU_DELETE_ALL:
                        DeleteAllTask.showDeleteAllDialog(getActivity());
                        break;
                    // Builds the thread's key and toggles it in pinnedThreads: it removes the key
                    // plus separator, or appends them. For example, an unpinned key 5550100
                    // becomes "5550100" followed by ADDRESS_SEPARATOR at the end of the string.
                    case MENU_PIN:
                        String addressString = "";
                        for (Recipient recipient : conv.getRecipients()) {
                            String address = recipient.getAddress();
                            if (!TextUtils.isEmpty(address)) {
                                if (TextUtils.isEmpty(addressString)) {
                                    addressString = address.replaceAll("\\D+", "");
                                } else {
                                    addressString += "_" + address.replaceAll("\\D+", "");
                                }
                            }
                        }
                        boolean isPinned = MessageUtils.containsSeparatedItem(pinnedThreads, addressString);
                        if (isPinned) {
                            String threadAddress = addressString + MessageUtils.ADDRESS_SEPARATOR;
                            pinnedThreads = pinnedThreads.replace(threadAddress, "");
                        } else {
                            pinnedThreads += addressString + MessageUtils.ADDRESS_SEPARATOR;
                        }
                        // Only main-list entries are marked here; the reload that follows rebuilds
                        // both lists from the stored pins.
                        for (ConversationEntry conversationEntry : conversations) {
                            String entryAddressString = conversationEntry.getAddress();
                            if (entryAddressString != null && entryAddressString.equals(addressString)) {
                                conversationEntry.setPinned(!isPinned);
                            }
                        }
                        MessageUtils.setPinOnTopValue(getActivity(), pinnedThreads);
                        if (!TextUtils.isEmpty(pinnedThreads)) {
                            hasPinnedThreads = true;
                        }
                        reloadConversations();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * Built for one box, 0 or 1, from pickBox. It also serves as the DeleteCallback for deletes
     * and as the ResultListener for private-box delete tasks.
     */
    public final class QueryHandler extends Conversation.ConversationQueryHandler implements ResultCallback.ResultListener {
        public QueryHandler(int token) {
            super(token);
        }

        /** The private box's DeleteThreadsTask has ended. */
        @Override
        public void onResult(int code, Object data) {
            reloadConversations();
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                // A cursor is handed to a new QueryThread only when no build is running.
                case THREAD_LIST_QUERY_TOKEN:
                    if (cursor != null && !queryRunning) {
                        queryThread = new QueryThread(cursor);
                        queryThread.start();
                    }
                    break;
                case HAVE_LOCKED_MESSAGES_TOKEN:
                    // Once the activity is gone or finishing, the cursor is closed and no dialog
                    // is shown.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        DebugLog.warn("ConversationList is finished, do nothing ");
                        if (cursor != null) {
                            cursor.close();
                        }
                        break;
                    }
                    @SuppressWarnings("unchecked")
                    Collection<Long> threadIds = (Collection<Long>) cookie;
                    // The cookie holds the ids passed to deleteThreads (null for all). Any row in
                    // the cursor means locked messages exist, and dismissing the dialog reloads
                    // the list.
                    showDeleteDialog(new DeleteThreadListener(threadIds, queryHandler, getActivity()), threadIds,
                            cursor != null && cursor.getCount() > 0, getActivity(),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    reloadConversations();
                                }
                            }
                    );

                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                default:
                    DebugLog.error("onQueryComplete called with unknown token " + token);
            }
        }

        /**
         * After a delete in box 0: -1 or a null cookie means everything was deleted, so all
         * recipients are cleared; otherwise only that thread's recipients lose their drafts. The
         * conversation cache, notifications and widget are then refreshed.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            switch (token) {
                case DELETE_CONVERSATION_TOKEN:
                    long threadId = cookie != null ? (Long) cookie : -1L;
                    if (threadId == -1) {
                        Recipient.clearAll(getActivity());
                    } else {
                        Conversation conversation = Conversation.get(getActivity(), threadId, 0, false);
                        if (conversation != null) {
                            for (Recipient recipient : conversation.getRecipients()) {
                                recipient.clearDraft();
                            }
                        }
                    }
                    Conversation.init(getActivity(), 0);
                    MessagingNotification.updateNewMessageIndicator(getActivity(),
                            -2L, false, 0);
                    MessagingNotification.updateSendFailedNotification(getActivity());
                    MmsWidgetProvider.notifyDatasetChanged(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the static conversation and stranger lists from the thread cursor, on the
     * QueryThread and not the main thread. Both lists are built apart and handed back with the
     * cursor through cursorHandler, which puts them in place on the main thread, so the list never
     * sees them half built. The cursor is closed later in onConversationsLoaded, not here.
     */
    private void buildConversationList(Cursor cursor) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        ArrayList<ConversationEntry> tempConversationList = new ArrayList<ConversationEntry>();
        ArrayList<ConversationEntry> tempStrangerList = new ArrayList<ConversationEntry>();
        ArrayList<ConversationEntry> conversations = new ArrayList<ConversationEntry>();
        ArrayList<ConversationEntry> strangerConversations = new ArrayList<ConversationEntry>();

        // With collapsing on, contact numbers are first loaded into a map so each thread can be
        // labeled named or unnamed without a query per thread.
        if (collapseUnnamedContacts) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String localeCode = tm.getSimCountryIso();
            HashMap<String, String> numberToNameMap = new HashMap<String, String>();
            // store in hashmap for efficiency
            String[] pjo = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
            Cursor cursor1 = context.getContentResolver().query(Phone.CONTENT_URI, pjo, null, null, null);
            if (cursor1 != null) {
                String number;
                String name;
                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {
                    number = cursor1.getString(cursor1.getColumnIndex(Phone.NUMBER));
                    name = cursor1.getString(cursor1.getColumnIndex(Phone.DISPLAY_NAME));
                    if (number != null) {
                        // Numbers are stripped to digits and trimmed with the SIM country, the
                        // same way thread keys are trimmed below, so the map lookups match.
                        String auxNo = number.replaceAll("\\D+", "");
                        String finalPhone = MessageUtils.trimPhoneNumber(localeCode, auxNo);
                        numberToNameMap.put(finalPhone, name);
                    }
                    cursor1.moveToNext();
                }
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int threadId = cursor.getInt(0);
                String messageCount = cursor.getString(cursor.getColumnIndex("message_count"));
                boolean isDraftThread = ConversationStateManager.getInstance(0).hasDraft(threadId);
                boolean hasAttachment = cursor.getInt(cursor.getColumnIndex("has_attachment")) == 1;
                // Threads with no messages are skipped unless they hold a draft or an attachment.
                if (messageCount.equals("0") && isDraftThread == false && hasAttachment == false) {
                    cursor.moveToNext();
                    continue;
                }

                ConversationEntry conversationEntry = new ConversationEntry();
                boolean isSingleRecipient = true;
                conversationEntry.setThreadId(threadId);
                // A read value of 0 marks the entry unread.
                conversationEntry.setUnread(cursor.getInt(cursor.getColumnIndex("read")) == 0);

                // Column 3 holds the thread's recipients.
                String recipientIds = cursor.getString(3);
                String addressString = null;
                List<AddressParser.ParsedAddress> parsedAddresses =
                        AddressParser.getInstance(0).parse(recipientIds);
                String finalAddressString = null;
                String name = null;
                if (parsedAddresses != null) {
                    for (AddressParser.ParsedAddress address : parsedAddresses) {
                        if (address == null || address.address == null) {
                            continue;
                        }
                        // A second address makes the thread a group, and its digits are joined to
                        // the key with "_".
                        if (addressString != null) {
                            addressString = addressString + "_" + address.address.replaceAll("\\D+", "");
                            isSingleRecipient = false;
                        } else {
                            addressString = address.address.replaceAll("\\D+", "");
                        }
                    }
                    // The untrimmed key is kept as the entry's address for pin matching; only the
                    // trimmed form is used for the contact lookup and the private-address check.
                    finalAddressString = MessageUtils.trimPhoneNumber(localeCode, addressString);
                    name = numberToNameMap.get(finalAddressString);
                    conversationEntry.setAddress(addressString);
                }
                // The field may be null after onDetach; the context is cast to the callback again.
                if (callback == null) {
                    callback = (ConversationListCallback) context;
                }
                // In stranger mode, threads with private addresses are left out of both lists.
                if (callback != null && callback.isStrangerMode()
                        && PrivateBoxChecker.isPrivateAddress(finalAddressString)) {
                    cursor.moveToNext();
                    continue;
                }
                boolean isContact = !TextUtils.isEmpty(name);
                // Unnamed single-recipient threads go only to the strangers list. Named threads
                // and groups stay in the main list.
                if (collapseUnnamedContacts) {
                    if (!isContact && isSingleRecipient) {
                        hasUnnamedStrangers = true;
                        tempStrangerList.add(conversationEntry);
                    } else {
                        tempConversationList.add(conversationEntry);
                    }
                } else {
                    if (!isContact && isSingleRecipient) {
                        tempConversationList.add(conversationEntry);
                        tempStrangerList.add(conversationEntry);
                    } else {
                        tempConversationList.add(conversationEntry);
                    }
                }
                cursor.moveToNext();
            }
            // The folder row (-2) goes at the top of the main list and borrows its date and
            // snippet from the first stranger thread.
            if (hasUnnamedStrangers && tempStrangerList.size() > 0) {
                Conversation strangerFolderItem = Conversation.get(context,
                        tempStrangerList.get(0).getThreadId(), false);
                if (strangerFolderItem != null) {
                    ConversationEntry folderItem = new ConversationEntry();
                    folderItem.setDate(strangerFolderItem.getDate());
                    folderItem.setThreadId(-2);
                    folderItem.setSnippet(strangerFolderItem.getSnippet());
                    tempConversationList.add(0, folderItem);
                }
            }
            strangerConversations.clear();
            strangerConversations.addAll(tempStrangerList);
            // Unread counting for the strangers list happens here on the build thread.
            if (collapseUnnamedContacts) {
                updateUnreadCounts(strangerConversations);
            }
            if (cursor1 != null) {
                cursor1.close();
            }
            if (numberToNameMap.size() > 0) {
                numberToNameMap.clear();
            }
        } else {
            // Without collapsing, every non-empty thread goes into the main list with its address
            // key. No contact lookup is done, and the strangers list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int threadId = cursor.getInt(0);
                String messageCount = cursor.getString(cursor.getColumnIndex("message_count"));
                boolean isDraftThread = ConversationStateManager.getInstance(0).hasDraft(threadId);
                boolean hasAttachment = cursor.getInt(cursor.getColumnIndex("has_attachment")) == 1;
                if (messageCount.equals("0") && isDraftThread == false && hasAttachment == false) {
                    cursor.moveToNext();
                    continue;
                }

                ConversationEntry conversationEntry = new ConversationEntry();
                conversationEntry.setThreadId(threadId);
                conversationEntry.setUnread(cursor.getInt(cursor.getColumnIndex("read")) == 0);

                String recipientIds = cursor.getString(3);
                List<AddressParser.ParsedAddress> parsedAddresses =
                        AddressParser.getInstance(0).parse(recipientIds);
                String addressString = null;
                if (parsedAddresses != null) {
                    for (AddressParser.ParsedAddress address : parsedAddresses) {
                        if (address == null || address.address == null) {
                            continue;
                        }
                        if (addressString != null) {
                            addressString = addressString + "_" + address.address.replaceAll("\\D+", "");
                        } else {
                            addressString = address.address.replaceAll("\\D+", "");
                        }
                    }
                    conversationEntry.setAddress(addressString);
                }
                tempConversationList.add(conversationEntry);
                cursor.moveToNext();
            }
        }

        // These local lists shadow the static fields of the same names. The static lists are only
        // changed later, on the handler thread.
        conversations.addAll(tempConversationList);
        // Move pinned threads to top of list.
        if (hasPinnedThreads && pinnedThreads != null) {
            if (conversations.size() > 0) {
                movePinnedToTop(conversations);
            }
            if (strangerConversations.size() > 0) {
                movePinnedToTop(strangerConversations);
            }
        }

        // Once an ad has loaded, each rebuild puts the placeholder row back at the top.
        if (isAdLoaded()) {
            addAdPlaceholder(conversations);
        }

        // Hands off to cursorHandler. The cursor stays open until onConversationsLoaded closes it.
        Message handlerMsg = cursorHandler.obtainMessage();
        handlerMsg.what = 1;
        handlerMsg.obj = new Object[]{cursor, conversations, strangerConversations};
        cursorHandler.sendMessage(handlerMsg);
        if (tempConversationList.size() > 0) {
            tempConversationList.clear();
        }
        if (tempStrangerList.size() > 0) {
            tempStrangerList.clear();
        }
    }

    /**
     * Inserts a -1 entry at the top, but only when the list has rows and its first row is not
     * already the placeholder. For example, [A, B] becomes [ad, A, B], and a second call leaves
     * that unchanged.
     */
    private void addAdPlaceholder(ArrayList<ConversationEntry> conversations) {
        if (conversations == null || conversations.size() <= 0) {
            return;
        }
        ConversationEntry entry = conversations.get(0);
        if (entry == null || entry.getThreadId() == -1) {
            return;
        }
        entry = new ConversationEntry();
        entry.setThreadId(-1);
        conversations.add(0, entry);
    }

    /**
     * Collects the rows for each pinned key in the order the keys are stored, then moves each
     * collected row to the front in turn, so the last one collected ends on top. For example, keys
     * K1 then K2 over [X, k2, k1] give [k2, k1, X]. Rows sharing a key are all moved.
     */
    private void movePinnedToTop(ArrayList<ConversationEntry> conversations) {
        String[] threads = pinnedThreads.split(MessageUtils.ADDRESS_SEPARATOR);
        ArrayList<ConversationEntry> tempList = new ArrayList<ConversationEntry>();
        try {
            for (String thread : threads) {
                if (!TextUtils.isEmpty(thread)) {
                    for (int i = 0; i < conversations.size(); i++) {
                        ConversationEntry conversationEntry = conversations.get(i);
                        String addressString = conversationEntry.getAddress();
                        if (addressString != null && addressString.equals(thread)) {
                            conversationEntry.setPinned(true);
                            tempList.add(conversationEntry);
                        }
                    }
                }
            }
            for (ConversationEntry entry : tempList) {
                conversations.remove(entry);
                conversations.add(0, entry);
            }
        } finally {
            tempList.clear();
        }
    }

    /**
     * Counts unread SMS and MMS messages in the listed threads. Only in main mode with collapsing
     * on does it tell the adapter whether any exist.
     */
    private void updateUnreadCounts(ArrayList<ConversationEntry> conversationList) {
        if (conversationList != null) {
            int unreadCount = 0;
            int smsUnreadCount = 0;
            int mmsUnreadCount = 0;
            if (conversationList.size() > 0) {
                smsUnreadCount = countUnread(Uri.parse("content://sms"), conversationList);
                mmsUnreadCount = countUnread(Uri.parse("content://mms"), conversationList);
                unreadCount = smsUnreadCount + mmsUnreadCount;
            }
            if (!strangerMode) {
                if (collapseUnnamedContacts) {
                    if (adapter instanceof ConversationListAdapter) {
                        adapter.setShowUnread(unreadCount > 0);
                    }
                }
            }
        }
    }

    /**
     * Reads thread_id for every unread message and rescans the whole cursor for each entry, so the
     * result is the number of unread messages in the listed threads. For example, entries 5 and 7
     * with unread rows 5, 5 and 9 give 2. If the list changes mid-walk, 0 is returned.
     */
    private int countUnread(Uri uri, ArrayList<ConversationEntry> conversations) {
        int unreadCount = 0;
        Cursor cursor = SmsMmsDbManager.query(getActivity(), uri, new String[]{"thread_id"}, "read=0", null, null, 0);
        if (cursor != null) {
            int count;
            try {
                Iterator<ConversationEntry> iterator = conversations.iterator();
                count = 0;
                while (iterator.hasNext()) {
                    cursor.moveToFirst();
                    ConversationEntry conversationEntry;
                    try {
                        conversationEntry = iterator.next();
                    } catch (ConcurrentModificationException e) {
                        DebugLog.warn("getStrangerMessageUnreadCount---ConcurrentModificationException");
                        return unreadCount;
                    }
                    if (conversationEntry != null) {
                        int threadId = conversationEntry.getThreadId();
                        while (!cursor.isAfterLast()) {
                            int id = cursor.getInt(0);
                            if (id > 0 && id == threadId) {
                                ++count;
                            }
                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            unreadCount = count;
        }
        return unreadCount;
    }

    /**
     * Runs after cursorHandler has swapped the lists in. It does the once-per-start cleanup,
     * applies a pending scroll restore, redraws and marks the build finished.
     */
    private void onConversationsLoaded(final Cursor cursor) {
        final Activity activity = getActivity();
        if (activity == null || cursor == null) {
            // no need to load
            return;
        }
        // Set in onStart(), so this runs once per start.
        if (obsoleteCleanupNeeded) {
            obsoleteCleanupNeeded = false;
            if (handler != null && deleteObsoleteRunnable != null) {
                handler.post(deleteObsoleteRunnable);
            }
            Conversation.markAllConversationsAsSeen(activity, 0);
        }
        // setSelectionFromTop uses the offset saved in onPause, so the first visible row returns
        // to the same pixel position.
        if (lastListPosition != -1 && listView != null) {
            listView.setSelectionFromTop(lastListPosition, lastListOffset);
            lastListPosition = -1;
        }
        if (adapter != null) {
            adapter.refreshTheme();
            adapter.notifyDataSetChanged();
        }
        queryRunning = false;
        resumed = true;
        cursor.close();
    }

    /**
     * Carries one thread-list cursor to buildConversationList off the main thread. queryRunning is
     * set before the lock is taken.
     */
    private class QueryThread extends Thread {
        private Cursor cursor = null;

        public QueryThread(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public void run() {
            super.run();
            queryRunning = true;
            if (cursor == null) {
                return;
            }
            synchronized (queryLock) {
                DebugLog.warn("QueryThread");
                buildConversationList(cursor);
            }
        }
    }

    /**
     * Creates the static lists only once. Later calls keep the same objects so the adapter's
     * references stay valid.
     */
    private void ensureConversationLists() {
        if (conversations == null) {
            conversations = new ArrayList<ConversationEntry>();
        }
        if (strangerConversations == null) {
            strangerConversations = new ArrayList<ConversationEntry>();
        }
    }

    public interface ConversationListCallback {
        boolean isStrangerMode();

        void setTitleMode(int mode);

        void setActionBarMode(int mode);

        void refreshList();

        void openPrivateBox(boolean request);
    }

    /**
     * Runs the delete when the dialog's positive button is pressed. deleteLocked follows the
     * checkbox.
     */
    public static class DeleteThreadListener implements DialogInterface.OnClickListener {
        private final Collection<Long> threadIds;
        private final Conversation.ConversationQueryHandler queryHandler;
        private final Context context;
        private boolean deleteLocked;

        public DeleteThreadListener(Collection<Long> threadIds,
                                    Conversation.ConversationQueryHandler queryHandler, Context context) {
            this.threadIds = threadIds;
            this.queryHandler = queryHandler;
            this.context = context;
        }

        public void setDeleteLocked(boolean deleteLocked) {
            this.deleteLocked = deleteLocked;
        }

        @Override
        public void onClick(DialogInterface dialog, final int whichButton) {
            // The delete itself runs inside the runnable given to DateFormatter.handleReadReport,
            // and the dialog is dismissed right after handing it over.
            DateFormatter.handleReadReport(context, threadIds, 129, new Runnable() {
                @Override
                public void run() {
                    // A null collection deletes everything and clears all draft state. Box 1 goes
                    // through DeleteThreadsTask, which reports back to QueryHandler.onResult; box
                    // 0 uses an async delete finished in onDeleteComplete.
                    if (threadIds == null) {
                        Conversation.startDeleteAll(queryHandler, DELETE_CONVERSATION_TOKEN, deleteLocked);
                        ConversationStateManager.getInstance(0).clear();
                    } else if (queryHandler.getSubId() == 1) {
                        new DeleteThreadsTask(context, deleteLocked, new ArrayList<Long>(threadIds), 1,
                                (ResultCallback.ResultListener) queryHandler).execute();
                    } else {
                        Conversation.startDelete(queryHandler,
                                DELETE_CONVERSATION_TOKEN, deleteLocked, threadIds);
                    }
                }
            }, 0);
            dialog.dismiss();
        }
    }

    /**
     * A fresh id set is kept per action mode and nulled when the mode ends. pinChecked records
     * whether the Pin action should pin (true) or unpin (false) the selection.
     */
    private class MultiSelectCallback implements ListView.MultiChoiceModeListener {
        private HashSet<Long> selectedThreadIds;
        private TextView countText;
        private View headerView;
        private boolean pinChecked = false;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            callback.setActionBarMode(8);
            MenuInflater inflater = getActivity().getMenuInflater();
            selectedThreadIds = new HashSet<Long>();
            try {
                inflater.inflate(R.menu.conversation_multi_select_menu, menu);
            } catch (Exception e) {
                return true;
            }
            if (headerView == null) {
                headerView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.conversation_list_multi_select_actionbar, null);
                countText = (TextView) headerView.findViewById(R.id.selected_conv_count);
                countText.setTextColor(Color.BLACK);
                final TextView titleText = (TextView) headerView.findViewById(R.id.title);
                titleText.setTextColor(Color.BLACK);
            }
            mode.setCustomView(headerView);
            TextView titleText = (TextView) headerView.findViewById(R.id.title);
            titleText.setText(R.string.select_conversations);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Builds the header here only if onCreateActionMode did not, so countText is set
            // before the first check.
            if (headerView == null) {
                ViewGroup customViews = (ViewGroup) LayoutInflater.from(getActivity())
                        .inflate(R.layout.conversation_list_multi_select_actionbar, null);
                customViews.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mode.setCustomView(customViews);
                countText = (TextView) customViews.findViewById(R.id.selected_conv_count);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // Deleting the selection goes through the same locked-message check and
                    // confirm dialog as a single delete.
                    if (selectedThreadIds.size() > 0) {
                        deleteThreads(selectedThreadIds, queryHandler);
                    }
                    break;
                // Rows are removed from the list at once and moved one by one. movingToPrivate
                // holds reloads off until moveToNextThread finishes the batch.
                case R.id.move_to_private:
                    currentIndex = 0;
                    movingToPrivate = true;
                    if (selectedThreadIds.size() > 0) {
                        removeThreadsFromLists(selectedThreadIds);
                    }
                    break;
                case R.id.move_to_blocker:
                    if (selectedThreadIds.size() > 0) {
                        for (long id : selectedThreadIds) {
                            MessageUtils.addConversationToBlocker(getActivity(), id, false, 0);
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.add_to_blocker_toast_multi), Toast.LENGTH_LONG).show();
                    break;
                // For each selected id, main-list entries take the pin state and their keys are
                // added to or removed from pinnedThreads, which is saved. The list reloads once
                // per selected id.
                case R.id.pin:
                    if (selectedThreadIds.size() > 0) {
                        for (long id : selectedThreadIds) {
                            for (ConversationEntry entry : conversations) {
                                if (entry.getThreadId() == id) {
                                    entry.setPinned(pinChecked);
                                    String itemAddress = entry.getAddress();
                                    boolean isPinned = MessageUtils.containsSeparatedItem(pinnedThreads, itemAddress);
                                    if (pinChecked && !isPinned) {
                                        pinnedThreads += itemAddress + MessageUtils.ADDRESS_SEPARATOR;
                                    } else if (!pinChecked && isPinned) {
                                        String newPinnedThreads = itemAddress + MessageUtils.ADDRESS_SEPARATOR;
                                        pinnedThreads = pinnedThreads.replace(newPinnedThreads, "");
                                    }
                                    MessageUtils.setPinOnTopValue(getActivity(), pinnedThreads);
                                }
                            }
                            if (!TextUtils.isEmpty(pinnedThreads)) {
                                hasPinnedThreads = true;
                            }
                            reloadConversations();
                        }
                    }
                    break;
            }
            // Every action ends the mode, whether or not anything was selected.
            mode.finish();
            return true;
        }

        /**
         * Resets the action bar, clears multiSelectActive and tells the adapter to mark all rows
         * read. The choice-mode reset is posted, so a mode started in the same pass can set
         * multiSelectActive first.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectedThreadIds = null;
            if (callback != null) {
                callback.setActionBarMode(0);
            }
            multiSelectActive = false;
            adapter.markAllRead();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Unless a new mode has begun (the list's own, started by "select several").
                    if (listView != null && !multiSelectActive) {
                        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }
                }
            });
        }

        /**
         * The position indexes the active list. Checking the folder row as the first pick ends the
         * mode with a toast; later it is ignored.
         */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {
            long threadId;
            ConversationEntry item = null;
            if (!strangerMode) {
                if (conversations.size() == 0) {
                    mode.finish();
                    return;
                }
                item = conversations.get(position);
            } else {
                if (strangerConversations.size() == 0) {
                    mode.finish();
                    return;
                }
                item = strangerConversations.get(position);
            }
            threadId = item.getThreadId();
            if (selectedThreadIds.size() == 0 && threadId == -2) {
                mode.finish();
                Toast.makeText(getActivity(),
                        getString(R.string.toast_This_item_can_not_be_operated), Toast.LENGTH_LONG).show();
                return;
            }
            if (threadId == -2) {
                return;
            }
            // The selection is keyed by thread id, and the conversation object also records its
            // checked state.
            Conversation conversation = Conversation.get(getActivity(), threadId, queryHandler.getSubId(), false);
            conversation.setChecked(checked);
            long conversationId = conversation.getThreadId();
            if (checked) {
                selectedThreadIds.add(conversationId);
            } else {
                selectedThreadIds.remove(conversationId);
            }

            // The action reads Pin when at least one selected main-list entry is unpinned, and
            // Unpin when all are pinned.
            boolean needPin = false;
            for (long threadId1 : selectedThreadIds) {
                for (ConversationEntry item1 : conversations) {
                    if (item1.getThreadId() == threadId1) {
                        if (!item1.isPinned()) {
                            needPin = true;
                        }
                    }
                }
            }
            pinChecked = needPin;
            MenuItem pinItem = mode.getMenu().findItem(R.id.pin);
            if (pinItem != null) {
                if (pinChecked) {
                    pinItem.setTitle(R.string.menu_pin);
                } else {
                    pinItem.setTitle(R.string.menu_un_pin);
                }
            }
            // Unchecking the last row ends the mode; otherwise the header count updates, for
            // example "2".
            if (selectedThreadIds.size() == 0) {
                mode.finish();
            } else {
                countText.setText(Integer.toString(selectedThreadIds.size()));
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Removes each selected row from the active list and records its id in movedThreadIds, then
     * starts the first move. For example, three ids give lastIndex 2, and the moves run at indices
     * 0, 1 and 2.
     */
    public void removeThreadsFromLists(HashSet<Long> threads) {
        Iterator<Long> iterator = threads.iterator();
        movedThreadIds = new ArrayList<Long>();
        while (iterator.hasNext()) {
            long tid = iterator.next();
            movedThreadIds.add(tid);
            if (!strangerMode) {
                int spam = 0;
                for (ConversationEntry item : conversations) {
                    if (item.getThreadId() == tid) {
                        spam = conversations.indexOf(item);
                    }
                }
                conversations.remove(spam);
            } else {
                int spam = 0;
                for (ConversationEntry item : strangerConversations) {
                    if (item.getThreadId() == tid) {
                        spam = strangerConversations.indexOf(item);
                    }
                }
                strangerConversations.remove(spam);
            }
        }
        lastIndex = movedThreadIds.size() - 1;
        moveThread(movedThreadIds.get(currentIndex));
    }

    /**
     * Called on each move completion. After the last one it refreshes caches, notifications and
     * the widget, reloads and lets reloads through again.
     */
    public void moveToNextThread() {
        if (currentIndex == lastIndex) {
            Recipient.clearAll(getActivity());
            Conversation.init(getActivity(), 0);
            MessagingNotification.updateNewMessageIndicator(getActivity(),
                    -2L, false, 0);
            reloadConversations();
            MmsWidgetProvider.notifyDatasetChanged(getActivity());
            movingToPrivate = false;
        } else {
            currentIndex++;
            moveThread(movedThreadIds.get(currentIndex));
        }
    }

    /**
     * The message is a format string, so a literal percent sign in it would be read as a format
     * specifier.
     */
    private void logDebug(String format, Object... args) {
        String s = String.format(format, args);
        DebugLog.debug("[" + Thread.currentThread().getId() + "] " + s);
    }


    @Override
    public void onComplete() {
        moveToNextThread();
    }

    /** Moves a thread into the private box, or out of it while the box is open. */
    private void moveThread(long threadId) {
        // Both branches pass this fragment as the completion listener, so each move's completion
        // drives moveToNextThread.
        if (queryHandler.getSubId() == 1) {
            Conversation conv = Conversation.get(getActivity(), threadId, 1, true);
            new MoveThreadsTask(getActivity(), conv == null ? null : conv.getRecipients(), false, this).execute();
        } else {
            MessageUtils.moveToPrivateBox(getActivity(), threadId, 0, this);
        }
    }

    /**
     * Runs only in the main list. A null bean or stranger mode clears the ad. With no adapter yet,
     * the bean is kept and retried every 100 ms through showAdRunnable.
     */
    public void setAdBean(final AdBean adBean) {
        if (adBean != null && !strangerMode) {
            DebugLog.info("setAdBean--type:" + adBean.type);
            if (adapter != null) {
                final Context context = getActivity();
                if (context != null && context.getApplicationContext() != null) {
                    if (adBean.type == AdConfig.AdType.FACEBOOK) {

                        // The Facebook native ad is created once and reused. When it loads, its
                        // title, body, icon and call to action are copied into the bean, which
                        // applyAdBean puts in the list.
                        if (facebookAd == null) {
                            facebookAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
                            facebookAd.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError error) {
                                    Analytics.logEvent(context, "ad_show_fbad_request_para",
                                            "error");
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    if (context != null && context.getApplicationContext() != null) {
                                        adBean.title = facebookAd.getAdTitle();
                                        adBean.body = facebookAd.getAdBody();
                                        adBean.iconUrl = facebookAd.getAdIcon().getUrl();
                                        adBean.callToAction = facebookAd.getAdCallToAction();
                                        applyAdBean(context, adBean);

                                        Analytics.logEvent(context, "ad_show_fbad_request_para",
                                                "succ");
                                        Analytics.logEvent(context, "ad_show_fbad_from_conv_list");
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Analytics.logEvent(context, "ad_click_fbad_from_conv_list");
                                }
                            });
                        }
                        if (adapter != null) {
                            if (adapter.getFacebookAd() == null) {
                                adapter.setFacebookAd(facebookAd);
                            }
                        }
                        facebookAd.loadAd();
                    } else if (adBean.type == AdConfig.AdType.BAT) {
                        // With pinned threads the BAT ad load starts 200 ms later; otherwise it
                        // starts at once.
                        long delay = hasPinnedThreads ? 200 : 0;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BatAdBuild.Builder builder = new BatAdBuild.Builder(MmsApp.getAppContext(),
                                        "YOUR_OBRIVIO_APP_KEY", BatAdType.NATIVE.getType(), new IAdListener() {
                                    @Override
                                    public void onAdLoadFinish(Object ads) {
                                        if (ads != null && ads instanceof BatNativeAd) {

                                            // Each returned ad becomes a bean. The filtered beans
                                            // are chosen from starting at the stored index, and
                                            // the chosen bean's ad is found again by package name
                                            // before it is bound and its show is recorded.
                                            batNativeAd = (BatNativeAd) ads;
                                            List<com.obrivio.Ad> adList = batNativeAd.getAds();
                                            if (adList != null && adList.size() > 0) {
                                                List<AdBean> beanList = new ArrayList<>();
                                                for (com.obrivio.Ad ad : adList) {
                                                    AdBean bean = new AdBean();
                                                    bean.title = ad.getName();
                                                    bean.body = ad.getDescription();
                                                    bean.iconUrl = ad.getIcon();
                                                    bean.packageName = ad.getPackageName();
                                                    beanList.add(bean);
                                                }
                                                if (beanList != null && beanList.size() > 0) {
                                                    List<AdBean> filteredList = AdConfig.filterAds(context,
                                                            beanList);
                                                    int index = AdConfig.getAdIndex(context);
                                                    // A stored index past the end wraps to 0. For
                                                    // example, index 5 with three filtered ads starts at
                                                    // 0.
                                                    index = index >= filteredList.size() ? 0 : index;
                                                    ConversationListFragment.this.adBean =
                                                            selectAdBean(context, filteredList, index);

                                                }
                                                if (ConversationListFragment.this.adBean != null) {
                                                    com.obrivio.Ad ad = null;
                                                    for (com.obrivio.Ad adT : adList) {
                                                        if (adT.getPackageName().equals(
                                                                ConversationListFragment.this.adBean.packageName)) {
                                                            ad = adT;
                                                        }
                                                    }
                                                    if (ConversationListFragment.this.adBean != null
                                                            && ConversationListFragment.this.adBean.packageName != null) {
                                                        ConversationListFragment.this.adBean.type = AdConfig.AdType.BAT;
                                                        bindBatAd(batNativeAd, ad);
                                                        AdTracker.record(ConversationListFragment.this.adBean.packageName,
                                                                AdTracker.AdTrackEvent.SHOW_COUNT);
                                                        Analytics.logEvent(context, "ad_show_batad_from_conv_list");
                                                    }
                                                    if (adapter != null) {
                                                        adapter.setAdData(ConversationListFragment.this.adBean);
                                                    }
                                                    // Before the list is resumed the placeholder is not
                                                    // inserted here. The next build adds it because
                                                    // adLoaded is now true.
                                                    if (resumed || SecurityUtils.isAppLockEnabled(context)) {
                                                        addAdPlaceholder(conversations);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    adLoaded = true;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdShowed() {
                                    }

                                    @Override
                                    public void onAdError(com.obrivio.AdError error) {
                                        DebugLog.warn("onAdError: " + error.getMsg());
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        onAdRowClicked();
                                        Analytics.logEvent(context, "ad_click_batad_from_conv_list");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }
                                });
                                BatAdBuild adBuild = builder.build();
                                ObrivioLib.load(adBuild);
                            }
                        }, delay);
                    }
                }
            } else {
                this.adBean = adBean;
                if (adapter == null) {
                    adHandler.postDelayed(showAdRunnable, 100);
                }
                adLoaded = false;
            }
        } else {
            this.adBean = null;
            if (adapter != null) {
                adapter.setAdData((AdBean) null);
            }
        }
    }

    /**
     * Stores the bean, hands it to the adapter and, when the list is showing, inserts the
     * placeholder. adLoaded makes later builds keep the row.
     */
    private void applyAdBean(Context context, AdBean adBean) {
        this.adBean = adBean;
        if (adapter != null) {
            adapter.setAdData(adBean);
        }
        if (resumed || SecurityUtils.isAppLockEnabled(context)) {
            addAdPlaceholder(conversations);
            adapter.notifyDataSetChanged();
        }
        adLoaded = true;
    }

    /**
     * True once an ad has been applied, and buildConversationList reads it to add the placeholder.
     * removeAdPlaceholder clears it.
     */
    private boolean adLoaded = false;

    private boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Queries the unread threads in the current box and marks each one read and seen. In stranger
     * mode only threads in the strangers list are marked. The list reloads only if some thread was
     * unread.
     */
    public void markAllRead() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ArrayList<Integer> strangerThreadIds = null;
        ContentValues values = null;
        boolean hasStrangerIds = false;
        if (strangerMode && strangerConversations != null && strangerConversations.size() > 0) {
            hasStrangerIds = true;
            strangerThreadIds = new ArrayList<Integer>();
            for (ConversationEntry item : strangerConversations) {
                strangerThreadIds.add(item.getThreadId());
            }
        }

        Cursor cursor = SmsMmsDbManager.query(activity, Conversation.CONTENT_URI, projection, "read = ? ", new String[]{"0"}, null, queryHandler.getSubId());
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<Integer> unreadThreadIds = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                unreadThreadIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
            }
            if (unreadThreadIds.size() > 0) {
                values = new ContentValues(2);
                values.put("read", 1);
                values.put("seen", 1);

                for (int threadId : unreadThreadIds) {
                    if (threadId > 0) {
                        // In stranger mode only the stranger threads are marked.
                        if (hasStrangerIds && strangerThreadIds != null && strangerThreadIds.size() > 0 && !strangerThreadIds.contains(threadId)) {
                            continue;
                        }
                        Uri threadUri = ContentUris.withAppendedId(android.provider.Telephony.Threads.CONTENT_URI, threadId);
                        SmsMmsDbManager.update(activity, threadUri, values, unreadSelection, null, queryHandler.getSubId());
                    }
                }

                reloadConversations();
            }
        }

    }

    /**
     * Drops the ad row, the banner and the adapter. Nulling the static listView makes
     * refreshVisibleItems skip the destroyed list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeAdPlaceholder();
        if (promoBanner != null) {
            promoBanner.removeAllViews();
            promoBanner = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        fab = null;
    }

    /**
     * Retries setAdBean with the stored bean while the adapter is still missing.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            setAdBean(adBean);
        }
    };

    @Override
    public void onAdRowClosed() {
        removeAdPlaceholder();
        if (adapter != null) {
            adapter.setAdData((AdBean) null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Main list only. It removes the last -1 row found and clears adBean and adLoaded so later
     * builds do not add it back. With no such row the ad state is left as it is.
     */
    public void removeAdPlaceholder() {
        if (!strangerMode) {
            int index = -1;
            if (conversations != null && conversations.size() > 0) {
                for (int i = 0; i < conversations.size(); i++) {
                    ConversationEntry entry = conversations.get(i);
                    if (entry.getThreadId() == -1) {
                        index = i;
                    }
                }
                if (index == -1) {
                    return;
                }
                conversations.remove(index);
                adBean = null;
                adLoaded = false;
            }
        }
    }

    /**
     * Passes both the SDK's native ad object and the selected ad to the adapter.
     */
    public void bindBatAd(BatNativeAd nativeAd, com.obrivio.Ad ad) {
        if (adapter != null) {
            adapter.setBatNativeAd(nativeAd);
            adapter.setBatAd(ad);
        }
    }

    /**
     * Removes the ad row after a click and calls MessageUtils.resetMainViewTimes.
     */
    @Override
    public void onAdRowClicked() {
        removeAdPlaceholder();
        if (adapter != null) {
            adapter.setAdData((AdBean) null);
            adapter.notifyDataSetChanged();
        }
        MessageUtils.resetMainViewTimes(MmsApp.getAppContext());
    }

    /**
     * Returns the first ad at or after index, wrapping to 0, that AdTracker has not marked shown,
     * and stores the following index. For example, with three ads, start 1, and ads 1 and 2 shown,
     * it returns ad 0 and stores 1. Once adRetryCount reaches the list size on a shown ad, it
     * returns null.
     */
    private AdBean selectAdBean(Context context, List<AdBean> adList, int index) {
        if (context == null || adList == null || adList.size() == 0) {
            return null;
        }
        AdBean adBean = adList.get(index);
        boolean hasShown = AdTracker.hasShown(context, adBean.packageName);
        if (hasShown && adRetryCount >= adList.size()) {
            adBean = null;
        } else if (hasShown) {
            index += 1;
            if (adList.size() > index) {
                adRetryCount += 1;
                adBean = selectAdBean(context, adList, index);
            } else {
                if (adList.size() > 0) {
                    adRetryCount += 1;
                    adBean = selectAdBean(context, adList, 0);
                } else {
                    AdConfig.setAdIndex(context, 0);
                    adBean = null;
                }
            }
        } else {
            AdConfig.setAdIndex(context, index + 1);
        }

        return adBean;
    }

    /**
     * Counts the retries made by selectAdBean. It is kept on the fragment, so the count carries
     * over between calls.
     */
    private int adRetryCount;
}
