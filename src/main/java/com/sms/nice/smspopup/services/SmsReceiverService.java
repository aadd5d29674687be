/*
 * Handles the work intents queued by a wakeful broadcast receiver, one at a time on the
 * IntentService worker thread, and dispatches each by action: received SMS, MMS WAP push, send
 * results, popup requests carrying message extras, and delayed database checks. A received SMS
 * becomes a PopupMessage, is filtered against the block address list and a duplicate check, and
 * goes to showSmsPopup. showSmsPopup weighs preferences, private-box and blocker state, call
 * state, visible screens and stranger settings to choose popup, notification and reminders. Below
 * API 19, a single-part SMS is cached in pendingMessages under a random key, and an alarm brings
 * it back to checkSmsInDb ten seconds later.
 */
package com.sms.nice.smspopup.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.blocker.BlockerDatabase;
import com.sms.nice.data.AddressParser;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.provider.ContactsTable;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.receiver.SmsReceiver;
import com.sms.nice.smspopup.util.AsyncRunner;
import com.sms.nice.smspopup.util.ContactPhotoLoader;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.smspopup.util.NotificationInfo;
import com.sms.nice.smspopup.util.ScreenWakeHelper;
import com.sms.nice.smspopup.util.SmsStatusHelper;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.TelephonyHelper;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ConversationEntry;
import com.sms.nice.ui.ConversationListFragment;
import com.sms.nice.util.ConversationStateManager;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Handles received SMS and MMS, results of sent messages and delayed checks
 * that received SMS reached the system database, and shows the matching
 * popups and notifications.
 */
public class SmsReceiverService extends IntentService {

	/**
	 * Passed to IntentService as the worker thread name, and used as the log tag in onMmsSent.
	 */
	private static final String className = SmsReceiverService.class.getName();
	/**
	 * Static so the static setCheckSmsAlarm can use it; filled lazily by initAlarmManager.
	 */
	private static AlarmManager alarmManager;
	/**
	 * Received SMS parts waiting for a database check, keyed by a random number from 0 to 999998.
	 * It is static so the entry outlives the service instance between the alarm being set and it
	 * firing. handleSmsReceived and checkSmsInDb add entries, and checkSmsInDb removes the key it
	 * was started with.
	 */
	private static SparseArray<SmsMessage[]> pendingMessages = new SparseArray<SmsMessage[]>();
	/**
	 * Set for each start in onStartCommand; when true, onHandleIntent drops the intent without
	 * handling it.
	 */
	private boolean redelivery = false;
	/**
	 * Taken from the "result" extra of each intent, default 0; onMmsSent compares it with Activity
	 * and SmsManager result codes.
	 */
	private int resultCode;

	/**
	 * Application context from onCreate, used to build messages and show popups.
	 */
	private Context context;
	
	public SmsReceiverService() {
		super(className);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	 
	@Override
	public int onStartCommand(final Intent intent, final int flags,
	        final int startId) {
		// Cleared first so a flag from an earlier start does not carry over to a normal start.
		redelivery = false;
		if ((flags & START_FLAG_REDELIVERY) != 0) {
			// Make very sure that we can't redeliver the intent
			redelivery = true;
		}
		// The superclass queues the intent for onHandleIntent and supplies the start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	 
	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.verbose("``SmsReceiverService:onHandleIntent");

		// Reset before the early return so a stale code from the previous intent is never used.
		resultCode = 0;
		// A null intent or a redelivered one is not processed, but the receiver's wake lock is
		// still released.
		if (intent == null || redelivery) {
			SmsReceiver.completeWakefulIntent(intent);
			return;
		}
		resultCode = intent.getIntExtra("result", 0);
		String intentAction = intent.getAction();
	    String intentType = intent.getType();
		DebugLog.info("onHandleIntent--dataType:" + intentType);
 
		// The check action is matched with contains because setCheckSmsAlarm appends the random
		// key to it, e.g. "com.sms.nice.action.check_sms48213".
		if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
			handleSmsReceived(intent);
		} else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(intentAction)
		        && "application/vnd.wap.mms-message".equals(intentType)) {
			// For an MMS push this polls for the stored message instead of parsing the push; the
			// intent's "dbSrc" extra defaults to 0 here.
			checkSmsRepeatedly(this, intent);
			Analytics.onEvent(this, "recv_mms_num");
		} else if ("com.android.mms.transaction.MESSAGE_SENT".equals(intentAction)) {
			// handle showing the notification for mms sent failed
			onMmsSent(intent);
		} else if ("com.sms.nice.smspopup.MESSAGE_RECEIVED".equals(intentAction)) {
			handleSmsPopup(intent);
		} else if(intentAction.contains("com.sms.nice.action.check_sms")){
			// handle show notification
			checkSmsInDb(intent);
			DebugLog.warn("````CHECK_SMS_ACTION");
			
		}

		// Release the wake lock provided by the BroadcastReceiver.
		SmsReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Turns the received PDUs into a PopupMessage. Depending on the API level and the
	 * private/block flag, it either caches the parts for a later database check or stores them at
	 * once, then shows the popup unless the address is blocked or a duplicate.
	 */
	@TargetApi(19)
	private void handleSmsReceived(Intent intent) {
		SmsMessage[] messages = null;
		 
		Bundle data = intent.getExtras();
		if(data != null){	
			 
			// From KitKat on the platform parser is used; older releases use ContactPhotoLoader,
			// and when that yields nothing, the extras' key names are sent to analytics to show
			// what the intent carried.
			if(TelephonyHelper.isKitKatOrLater()){
				messages  = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			}else{
				messages = ContactPhotoLoader.getMessagesFromIntent(intent);
				if(messages == null || messages.length == 0){
					Set<String> set = data.keySet();
					Iterator<String> it = set.iterator();
					StringBuilder sb = new StringBuilder("smsReceiverService ");
					while(it.hasNext()){
						sb.append(it.next()).append(" ");
					}
					Analytics.reportError(getApplicationContext(), new String(sb));
				}
			}
		
			// Stays -1 when there are no parts or no dual-SIM detector; otherwise it is the slot
			// of the first part.
			int simId = -1;
			if(messages != null && messages.length > 0
					&& DetectorFactory.getDetector(getApplicationContext())!=null){
				simId = DetectorFactory.getDetector(getApplicationContext()).getSimSlotOfMessage(messages[0]);
			}
			
			// The default 0x00010000 equals neither compared constant, so a missing extra leaves
			// both flags false.
			int privateOrBlock = intent.getIntExtra("com.sms.nice.IS_PRIVATE_BOX_OR_BLOCK",
					0x00010000);
			boolean isPrivateInbox = (privateOrBlock==0x00010001);
			boolean isBlock = (privateOrBlock==0x00010004);
			
			Uri newMessageUri = null;
			// On API 19 and later this block is skipped, so newMessageUri stays null.
			if (Build.VERSION.SDK_INT < 19) {
				if ((!isPrivateInbox) && (!isBlock)) {
					// check later whether the message reached the system database
					if (messages.length > 0 && messages.length == 1) {
						// Only a single-part message is cached for the check. Its random key, e.g.
						// 48213, is both the cache key and the alarm's action suffix.
						int dbSrc = new Random().nextInt(999999);
						pendingMessages.put(dbSrc, messages);
						setCheckSmsAlarm(this, dbSrc, simId, false);
					}
				} else {
					// Private or blocked messages are stored here directly, with private flag 1 or
					// 0, and their Uri goes into the PopupMessage.
					int errorCode = intent.getIntExtra("errorCode", 0);
					newMessageUri = MessageUtils.storeIncomingMessage(this, messages, errorCode,
							isPrivateInbox ? 1:0, false, simId, null);
				}
			} 
			
			PopupMessage test = null;
			
			try {
				// If the message cannot be built, the method returns and nothing is shown or
				// stored.
				test = new PopupMessage(context, messages, System.currentTimeMillis(), newMessageUri,
						isPrivateInbox, simId);
			} catch (Exception e) {
				Log.e("xx", "new SmsMmsMessage Exception");
				return;
			}
			// Dashes and spaces are removed and the number is wrapped in colons, so "555-01 23"
			// becomes ":5550123:" and contains only matches an entry bounded by colons in the
			// block list.
			String address = test.getAddress();
			address = address.replace("-", "").replace(" ", "");
			String matchAddress = ":" + address + ":";
			
			String blockAddresses = MessageUtils.getBlockAddresses(context);
			if (TextUtils.isEmpty(blockAddresses) || !blockAddresses.contains(matchAddress)) {
				
				if( messages != null){ 
				// Suppresses a second popup for the same message within a short time.
				boolean isSameAtShortTime = MessageUtils.isSameSmsPopup(test);
				
					if(!isSameAtShortTime){
					DebugLog.warn("checkIsSamePopupAtThisMinute---Not Same");
					showSmsPopup(context, test);
					}
				}
			}
		}
	}
	
	public static void showSmsPopup(Context context, PopupMessage message) {
		// skip class 0 sms, hidden messages and empty messages from unknown senders
		if (!(message.isSms() && message.getMessageClass() == SmsMessage.MessageClass.CLASS_0) && !message.isHidden() 
				&& !(context.getString(android.R.string.unknownName).equals(message.getContactName()) && "".equals(message.getMessageBody()))) {
			// Touches the thread, then builds per-contact settings from contact id, lookup key and
			// address for the enable checks below.
			Conversation.touch(message.getThreadId());
			NotificationInfo notifyInfo = new NotificationInfo(context,
					message.getContactId(), message.getContactLookupKey(), message.getAddress());

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Private-box contacts and blocked senders never get a popup, and their notification
			// follows their own preference. All other senders use the global popup and
			// notification preferences, which the contact's own columns can override.
			boolean notifyPopup = true;
			boolean notify = true;
			
			// check if the number is in the private contact list	
			boolean isPbContact = PrivateBoxChecker.isPrivateContact(message.getAddress());
			
			boolean isBlockContact = BlockerDatabase.isBlocked(message.getAddress(), message.getMessageBody());
			if (isPbContact) {
				notifyPopup = false;
				notify = sharedPreferences.getBoolean("pb_pref_notif_enabled_key", true);
			} else if (isBlockContact) {
				notifyPopup = false;
				notify = sharedPreferences.getBoolean("blocker_notify_when_blocked_message", true);
			} else {
				notifyPopup = notifyInfo.isEnabled(R.string.pref_popup_enabled_key,
						true,
						"contact_popup_enabled");
				notify = notifyInfo.isEnabled(R.string.pref_notif_enabled_key,
						true,
						"contact_enabled");
			}

			// determine if we are in a call to turn off popout
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Popups are only shown while no call is ringing or active.
			boolean isIdle = (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE);

			AsyncRunner.run(context);
			
			// The screen is woken when the screen-on preference and popup are both enabled, or
			// whenever a notification will be shown, whatever the screen-on preference says.
			if ((sharedPreferences.getBoolean(
					context.getString(R.string.pref_screen_on_key),
					true) && notifyPopup)
					|| notify) {
				ScreenWakeHelper.turnScreenOn(context, false);
			}

			boolean showInStrangerBox = 
					sharedPreferences.getBoolean("pref_collapse_unnamed_contacts_messages", false);
			boolean mute = 
					sharedPreferences.getBoolean("stranger_mute_notification", false);
			boolean popupWindows =
					sharedPreferences.getBoolean("stranger_popup_windows", true);
			// 如果设置为陌生人列表显示, 则需要判断是否需要弹窗和通知
			// 如果开启陌生人列表模式, 必须有一项静音,才要判断是否为陌生联系人,
			if (showInStrangerBox && (mute || !popupWindows)) {
				// When the sender's digits-only address is among the unnamed conversation numbers,
				// the stranger settings replace every earlier choice. For example, mute true and
				// popups false turn both off, even for an enabled contact.
				ArrayList<String> unnamedContactsNumber = getUnnamedContactNumbers(context, message);
				if(unnamedContactsNumber != null) {
					String number = message.getAddress().replaceAll("\\D+", "");
					if(unnamedContactsNumber.contains(number)) {
						notify = !mute;
						notifyPopup = popupWindows;
					} 
				}
			} 
		 
			
			// While the conversation list or composer is visible, no popup is shown and no popup
			// analytics are sent.
			if (!ConversationListFragment.conversationListVisible
					&& !ComposeMessageActivity.composerVisible) {
				if (notifyPopup && isIdle) {
					ScreenWakeHelper.showPopup(context);
					if(message != null){
						// Lets the popup manager record which message id is being shown.
						MmsApp.getPopupManager().onPopupShown(message.getMessageId());
					}
					Analytics.onEvent(context, "popup_sms_num");
				}else{
					// "enable_popup" here means the popup was enabled but blocked by a call in
					// progress.
					if(notifyPopup){
						Analytics.onEventValue(context, "popup_not_sms_num_reason_para", "enable_popup");
					}else if(!notifyPopup){
						Analytics.onEventValue(context, "popup_not_sms_num_reason_para", "not_enable_popup");
					}
					
					Analytics.onEvent(context, "popup_not_sms_num");
				}
			}
			// per-contact repeated reminders
			ContentResolver resolver = context.getContentResolver();	  
		      // Every row of the contact reminder table is visited, starting before the first row,
		      // and matched to the sender by trimmed display name. Each matching row may start its
		      // own contact reminder, and the last match decides openReminders. Interval and count
		      // are parsed with Integer.parseInt, so a non-numeric value throws
		      // NumberFormatException.
		      Cursor cursor = resolver.query(ContactsTable.ContactsUris.CONTENT_URI, new String[] { 
		    		  "contact_displayname",
		    		  "enable_reminders",
		    		  "reminder_interval",
		    		  "number_of_reminders"
		    		  }, null, null, null);
		      boolean openReminders = false;
		      if(cursor != null && cursor.getCount()>0){
		    	  while(!cursor.isLast()){
		    		  cursor.moveToNext();
		    		  String name = cursor.getString(cursor.getColumnIndex("contact_displayname")); 
		    		  String contactName = message.getContactName().trim();	
		    		  if(contactName.equals(name.trim())){
		    			  openReminders = "1".equals(cursor
									.getString(cursor
											.getColumnIndex("enable_reminders")));
		    			  if(openReminders){
		    				  int interval = Integer.parseInt(cursor.getString(cursor
										.getColumnIndex("reminder_interval")));
		    				  int number = Integer.parseInt(cursor.getString(cursor
										.getColumnIndex("number_of_reminders")));
		    				  message.setReminderInterval(interval);
		    				  message.setReminderCount(number);
		    				  ReminderService.startContactReminder(context, message);
		    			  }
		    		  }  
		    	  }
		    	  cursor.close();
		      }
			// The notification is shown with a count of 1. The general reminder starts only when
			// no per-contact reminder was turned on above.
			if (notify) {
				ManageNotification.show(context, message,
						1, notifyInfo);
				if(!openReminders){
					ReminderService.startReminder(context, message);
				}
				Analytics.onEvent(context, "notify_sms_num");
			}else{
				Analytics.onEvent(context, "notify_not_sms_num");
			}
		}
	}
	
	/**
	 * Returns the digits-only numbers of conversations whose participants have no contact name, or
	 * null when sms is null or there are no conversations. Contacts are first read into a map from
	 * digits-only number to display name. Conversations with message_count "0", no draft and no
	 * attachment are skipped. Recipients are joined with "_", so a conversation with several
	 * recipients has no map entry and is left out.
	 */
	private static ArrayList<String> getUnnamedContactNumbers(Context context,
			PopupMessage sms) {
		if (sms == null) {
			return null;
		}
		Cursor cursor = SmsMmsDbManager.query(context, Conversation.CONTENT_URI,
				Conversation.PROJECTION, null, null, null, 0);
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		ArrayList<ConversationEntry> unnameNumberList = new ArrayList<ConversationEntry>();
		HashMap<String, String> contactList = new HashMap<String, String>();
		final String[] PROJECTION_CONTACTS = { CommonDataKinds.Phone.DISPLAY_NAME,
				CommonDataKinds.Phone.NUMBER, };
		Cursor cCur = context.getContentResolver().query(
				CommonDataKinds.Phone.CONTENT_URI, PROJECTION_CONTACTS, null, null, null);
		if (cCur != null) {
			// Non-digits are stripped from contact numbers, so "+1 (555) 010" and "1555010" map to
			// the same key, and the last contact row with that key wins.
			cCur.moveToFirst();
			while (!cCur.isAfterLast()) {
				String number = cCur.getString(cCur.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				String displayName = cCur.getString(cCur
						.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
				if(number != null){
					number = number.replaceAll("\\D+", "");
					contactList.put(number, displayName);	
				}
				cCur.moveToNext();
			}
			cCur.close();
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String msgCount = cursor.getString(cursor
					.getColumnIndex("message_count"));
			boolean hasDraft = ConversationStateManager.getInstance(
					0).hasDraft((long) id);
			int hasAttachment = cursor.getInt(cursor
					.getColumnIndex("has_attachment")) == 1 ? 1 : 0;
			boolean hasUnreadMessages = (msgCount.equals("0")) ? false : true;

			if (!hasUnreadMessages && !hasDraft && hasAttachment == 0) {
				cursor.moveToNext();
				continue;
			}
			ConversationEntry entry = new ConversationEntry();

			entry.setThreadId(id);
			// Column 3 of the conversation projection holds the raw recipient string that
			// AddressParser splits.
			String incomingAddress = cursor.getString(3);
			List<AddressParser.ParsedAddress> addresses = AddressParser 
					.getInstance(0).parse(
							incomingAddress);

			String address = null;
			String displayName = null;
			boolean isStartWithUnknownName = false;
			boolean isMultiId = false;
			if (addresses != null) {
				for (AddressParser.ParsedAddress addr : addresses) {
					if (addr != null && addr.address != null) {
						if (address != null) {
							address = address + "_"
									+ addr.address.replaceAll("\\D+", "");
							isMultiId = true;
						} else {
							address = addr.address.replaceAll("\\D+", "");
						}
					}
				}
				// A null addresses list leaves both number and name null, so that entry is added
				// with a null number.
				displayName = contactList.get(address);
				entry.setNumber(address);
			}
			if (TextUtils.isEmpty(displayName)) {
				isStartWithUnknownName = false;
			} else {
				isStartWithUnknownName = true;
			}
			// A conversation counts as named if the lookup found a display name or it has several
			// recipients; only the others are returned.
			boolean isContactNumber = isStartWithUnknownName || isMultiId;

			if (!isContactNumber) {
				unnameNumberList.add(entry);
			}

			cursor.moveToNext();
		}
		cursor.close();

		ArrayList<String> unnameNumbers = new ArrayList<String>();
		for (ConversationEntry entry : unnameNumberList) {
			unnameNumbers.add(entry.getNumber());
		}
		return unnameNumbers;
	}
	
	/**
	 * Retries loading the received message for up to eight seconds, since it
	 * may not be stored yet.
	 *
	 * @param context
	 * @param intent
	 */
	public static void checkSmsRepeatedly(Context context, Intent intent) {
		int second = 1000;
		int times = 8;
		// loadLatestMessage is tried up to eight times, with a one-second sleep after each miss.
		// An interrupted sleep is ignored and the next try follows. Once a message is found the
		// loop ends: a blocked address breaks without a popup, any other address is shown.
		int dbSrc = intent.getIntExtra("dbSrc", 0);
		PopupMessage sms = null;
		for (int i = 0; i < times && sms == null; i++) {
			sms = ContactPhotoLoader.loadLatestMessage(context, dbSrc);
			if (sms == null) {
				try {
					Thread.sleep(second); // wait for the message has stored
				} catch (InterruptedException e) {
				}
			} else {
				String address = sms.getAddress();
				address = address.replace("-", "").replace(" ", "");
				String matchAddress = ":" + address + ":";

				String blockAddresses = MessageUtils.getBlockAddresses(context);
				if (!TextUtils.isEmpty(blockAddresses)
						&& blockAddresses.contains(matchAddress)) {
					break;
				}
				showSmsPopup(context, sms);
			}
		}
	}
	
	private void handleSmsPopup(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// With no extras, nothing is shown.
			showSmsPopup(context, new PopupMessage(context, extras));
		}
	}
	
	/**
	 * Created with the no-argument Handler, which binds to the creating thread's Looper, so toasts
	 * posted from the worker thread run on the main thread. what 0 is the sent toast, 1 the
	 * send-later failure, 2 the plain failure, and 3 shows msg.obj as text.
	 */
	public Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg == null) {
        		return;
        	}
        	String text;
            switch (msg.what) {
				case 0:
					Toast.makeText(
							SmsReceiverService.this,
							SmsReceiverService.this
									.getString(R.string.quickreply_sent_toast),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(
							SmsReceiverService.this,
							SmsReceiverService.this
									.getString(R.string.quickreply_failed_send_later),
							Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(
							SmsReceiverService.this,
							SmsReceiverService.this
									.getString(R.string.quickreply_failed),
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					text = msg.obj.toString();
					Toast.makeText(SmsReceiverService.this, text,
							Toast.LENGTH_LONG).show();
					break;
			}
        }
    };

	/**
	 * Handles a send result. If the built-in messaging app's receiver exists but its composer
	 * activity does not, the result is forwarded to that receiver; otherwise the message status at
	 * the intent's Uri is updated here. A toast follows for success or a general failure, and none
	 * for radio off or no service.
	 */
	private void onMmsSent(Intent intent) {
		Intent nextIntent = null;
		PackageManager pm = getPackageManager();

		// Forward to the system receiver only if it exists and its composer activity does not
		Intent receiverIntent = intent.setClassName("com.android.mms", "com.android.mms.transaction.SmsReceiver");

		// setClassName changes the incoming intent itself, so receiverIntent and intent are the
		// same object from here on.
		List<ResolveInfo> list = pm.queryBroadcastReceivers(receiverIntent, 0);

		if (list.size() > 0) {
			Intent builtInMsgApp = new Intent();
			builtInMsgApp.setClassName("com.android.mms", "com.android.mms.ui.ConversationComposer");
			List<ResolveInfo> comMessagingResolveInfos = pm.queryIntentActivities(builtInMsgApp, 0);

			if (comMessagingResolveInfos.size() <= 0) {
				nextIntent = receiverIntent;
			}
		}
		
		// if the intent is not forwarded, handle SMS status ourselves
		if (nextIntent == null) {
			// The Uri comes from the intent data, falling back to the "uri" extra.
			Uri uri = intent.getData();
			if(uri == null) {
				uri = (Uri)intent.getParcelableExtra("uri");
			}
			
			if(resultCode == Activity.RESULT_OK) {
				// Message sent normally
				SmsStatusHelper.updateStatus(this, uri, 2);
			}
			else if (resultCode != SmsManager.RESULT_ERROR_RADIO_OFF &&
					 resultCode != SmsManager.RESULT_ERROR_NO_SERVICE) {
				// Other error occurred
				SmsStatusHelper.updateStatus(this, uri, 5);
			}
			else {
				// Radio off or no service
				SmsStatusHelper.updateStatus(this, uri, 6);
			}
		}
		
		if(resultCode == Activity.RESULT_OK) {
			toastHandler.sendEmptyMessage(0);
		}
		else if (resultCode != SmsManager.RESULT_ERROR_RADIO_OFF &&
				 resultCode != SmsManager.RESULT_ERROR_NO_SERVICE) {
			toastHandler.sendEmptyMessage(2);
		}

		if (nextIntent != null) {
			// forward sent intent to built-in messaging app
			try {
				Log.v(className, "SMSReceiver: Broadcasting send complete to system messaging app");
				// Forwarding through a PendingIntent passes resultCode to the receiver as its
				// broadcast result code.
				PendingIntent.getBroadcast(this, 0, nextIntent, 0).send(resultCode);
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Schedules a check, ten seconds from now, whether the cached received SMS
	 * reached the system database.
	 *
	 * @param context
	 */
	public static void setCheckSmsAlarm(Context context, int dbCheckSrc, int simId, boolean checkAgain) {
		DebugLog.warn("```setCheckSmsAlarm");
		initAlarmManager(context);
		Intent checkSmsIntent = new Intent();
		checkSmsIntent.setClass(context, SmsReceiverService.class);
		checkSmsIntent.putExtra("extra_check_sms_key", dbCheckSrc);
		checkSmsIntent.putExtra("extra_sim_id", simId);
		checkSmsIntent.putExtra("extra_check_again", checkAgain);
		// The key is put in the action because PendingIntent matching ignores extras; without it,
		// request code 0 and FLAG_UPDATE_CURRENT would make each new alarm replace the pending
		// one.
		checkSmsIntent.setAction("com.sms.nice.action.check_sms"+dbCheckSrc);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, checkSmsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long timeToRefresh = System.currentTimeMillis() + 10 * 1000;
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19, set is inexact, so setExact keeps the ten-second delay. RTC does not
			// wake a sleeping device, so a check may fire late.
			alarmManager.setExact(AlarmManager.RTC, timeToRefresh, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, timeToRefresh, pendingIntent);
		}

	}

	/**
	 * Looks up the service only once; later calls reuse the static instance.
	 */
	public static void initAlarmManager(Context context) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
	}
	
	/**
	 * Compares the cached first part's body, preferring the display body, for an exact match with
	 * the nine newest inbox bodies. If none matches on the first check, the message is stored
	 * here, cached under a new key and checked again with checkAgain true. The second check only
	 * records analytics.
	 */
	private void checkSmsInDb(Intent intent) {
		int messageIndex = intent.getIntExtra("extra_check_sms_key", -1);
		int simId = intent.getIntExtra("extra_sim_id", -1);
		boolean checkAgain = intent.getBooleanExtra("extra_check_again", false);
		if (messageIndex != -1) {
			// The row limit is added to the sort order string, "date desc limit 0,9", because
			// query has no separate limit argument.
			Cursor cursor = SmsMmsDbManager.query(context,
					Telephony.Sms.Inbox.CONTENT_URI,
					new String[] { "body" }, null, null,
					"date desc limit 0,9", 0);

			if (cursor != null) {
				boolean isContentEmpty = false;
				boolean hasSimilarMessage = false;
				
				SmsMessage[] cachedMessages = pendingMessages.get(messageIndex);
				if (cachedMessages != null && cachedMessages.length >= 1 && cachedMessages[0] != null) {
					String messageBody = cachedMessages[0].getDisplayMessageBody() != null ? cachedMessages[0]
							.getDisplayMessageBody() : cachedMessages[0].getMessageBody();
					if (!TextUtils.isEmpty(messageBody)) {
						while (cursor.moveToNext()) {
							String sysMessageBody = cursor.getString(cursor
									.getColumnIndex("body"));

							if (!TextUtils.isEmpty(sysMessageBody)) {
								if (sysMessageBody.equals(messageBody)) {
									hasSimilarMessage = true;
									break;
								}
							}
						}
					} else {
						isContentEmpty = true;
					}

					if (isContentEmpty) {
						// An empty cached body returns before the remove at the end, so this key's
						// entry stays in pendingMessages.
						return;
					}
					if (!hasSimilarMessage) {
						if(checkAgain) {
							Analytics.onEventValue(getApplicationContext(), "receive_sms_check_db_insertagain_chkagain_para", "not_in_db");
						}else {
							// Stored as a non-private message with error code 0 and the SIM slot
							// from the alarm.
							MessageUtils.storeIncomingMessage(this, cachedMessages, 0, 0, false, simId,
									null);
							int dbSrc = new Random().nextInt(999999);
							pendingMessages.put(dbSrc, cachedMessages);
							setCheckSmsAlarm(this, dbSrc, simId, true);
							Analytics.onEventValue(getApplicationContext(), "receive_sms_check_db_para", "not_in_db");
						}
					}else {
						if(checkAgain) {
							Analytics.onEventValue(getApplicationContext(), "receive_sms_check_db_insertagain_chkagain_para", "in_db");
						}else {
							Analytics.onEventValue(getApplicationContext(), "receive_sms_check_db_para", "in_db");
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Runs when there is no key, no cursor or no cached parts; -1 simply matches no entry.
		pendingMessages.remove(messageIndex);
	}

}
