/*
 * Shows a quick-reply dialog for a message passed in the launching intent's extras. The user can
 * type a reply, dictate one through a speech recognizer or pick a preset text, and the reply is
 * then handed to SmsPopupUtilsService. onCreate must build mMessageData and mSignature before
 * showReplyDialog, because setReplyText reads both. When the dialog is cancelled or dismissed, the
 * typed text is saved back into the PopupMessage as a draft, without the signature. On dual-SIM
 * devices, per-slot send buttons replace the single send button, and each button's content
 * description picks the slot; the single button sends slot -1.
 */
package com.sms.nice.smspopup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.provider.QuickTextProvider;
import com.sms.nice.smspopup.controls.ReplyCounterWatcher;
import com.sms.nice.smspopup.receiver.ClearAllReceiver;
import com.sms.nice.smspopup.services.SmsPopupUtilsService;
import com.sms.nice.smspopup.util.AsyncRunner;
import com.sms.nice.smspopup.util.ContactPhotoLoader;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.QuickTextView;
import com.sms.nice.util.MessageUtils;

/**
 * Activity to manage Quick Reply
 * 
 */
public class QuickReplyActivity extends Activity  {
	
	private EditText mMessageInput;
	private TextView mFromTextView;
	private PopupMessage mMessageData;
	/**
	 * Either empty or the signature with a leading space; setReplyText appends it and saveDraft
	 * strips it.
	 */
	private String mSignature;
	/**
	 * Set when the speech recognizer is launched and reset in onResume, so onStop can tell that
	 * leaving for dictation is not a real exit.
	 */
	private boolean mSpeechStarted = false;
	private ImageButton sim1_button,sim2_button;
	private TextView sim1_carrier, sim2_carrier;
	private boolean isdualsim = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras no dialog is built and mMessageData stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mMessageData = new PopupMessage(getApplicationContext(), extras);
			mMessageData.prepare();
			
			// if signature, build copy to append, otherwise leave empty.
			mSignature = PreferenceManager.getDefaultSharedPreferences(QuickReplyActivity.this).getString(getString(R.string.pref_notif_signature_key), "");
			// A signature of "Sent" becomes " Sent", so a reply "ok" reads "ok Sent".
			if (mSignature.length() > 0) mSignature = " " + mSignature;
			
			// Must run after mSignature is set, since the prefilled reply text gets the signature
			// appended.
			showReplyDialog();
			
			ManageNotification.clearAll(QuickReplyActivity.this);
		}
	}


	public void showReplyDialog() {

		LayoutInflater factory = getLayoutInflater();
		final View view = factory.inflate(R.layout.message_quick_reply, null);

		mMessageInput = (EditText) view.findViewById(R.id.QuickReplyEditText);
		final TextView counterTextView = (TextView) view.findViewById(R.id.QuickReplyCounterTextView);
		final ImageButton sendButton = (ImageButton) view.findViewById(R.id.send_button);
		final Button speechButton = (Button) view.findViewById(R.id.SpeechRecogButton);
		sim1_button = (ImageButton)view.findViewById(R.id.send_button_sim1);
		sim2_button = (ImageButton)view.findViewById(R.id.send_button_sim2);
		sim1_carrier = (TextView) view.findViewById(R.id.sim1_carrier);
		sim2_carrier = (TextView) view.findViewById(R.id.sim2_carrier);

		// On dual-SIM devices the two slot buttons and carrier labels are shown in place of the
		// single send button.
		isdualsim = DetectorFactory.isDualSim(getApplicationContext());
		if (isdualsim) {

			sendButton.setVisibility(View.GONE);
			sim1_button.setVisibility(View.VISIBLE);
			sim2_button.setVisibility(View.VISIBLE);
			sim1_carrier.setVisibility(View.VISIBLE);
			sim2_carrier.setVisibility(View.VISIBLE);

		}


		// Does nothing on a single-SIM device (isdualsim false).
		updateSimState();

		speechButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


				final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				PackageManager pm = getPackageManager();
				// Dictation is started only if some activity can handle the recognizer intent;
				// otherwise a toast is shown and the button is disabled.
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
				if (activities.size() > 0) {
					// Set before launching, so the onStop that runs while the recognizer covers
					// this activity sees it.
					mSpeechStarted = true;
					AsyncRunner.execute(new AsyncRunner.Callback2() {

						@Override
						public void onReady() {
							// Request code 8888 is matched in onActivityResult.
							startActivityForResult(intent, 8888);
						}
					});
				} else {
					Toast.makeText(QuickReplyActivity.this, R.string.error_no_voice_recognition, Toast.LENGTH_LONG).show();
					v.setEnabled(false);
				}
			}

		});

		mMessageInput.addTextChangedListener(new ReplyCounterWatcher(
				QuickReplyActivity.this, counterTextView, sendButton));
		mMessageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean retFlag = true;
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						if (v != null) {
							sendReply(v.getText().toString(), -1);
						}
					}
				} else {
					if (!event.isShiftPressed()) {
						if (v != null) {
							View nextView = v.focusSearch(View.FOCUS_RIGHT);
							if (nextView != null) {
								nextView.requestFocus();
							} else {
								retFlag = false;
							}
						} else {
							retFlag = false;
						}
					} else {
						retFlag = false;
					}
				}
				return retFlag;
			}

		});
		mFromTextView = (TextView) view.findViewById(R.id.QuickReplyTextView);

		// Starts the counter and send-button state from the current input before any text is set.
		ReplyCounterWatcher.updateCounter(mMessageInput.getText().toString(),
				counterTextView, sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.onEvent(QuickReplyActivity.this, "click_popup_reply_send");
				sendReply(mMessageInput.getText().toString(), -1); // no specific SIM slot
			}

		});
		sim1_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sim1_button.getContentDescription();
				// Slot comes from the button's content description, so "sim0" sends on slot 0.
				sendReply(mMessageInput.getText().toString(), getSimSlot(v));

			}

		});
		sim2_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendReply(mMessageInput.getText().toString(), getSimSlot(v));
			}

		});
		final AlertDialog replyDialog = new AlertDialog.Builder(QuickReplyActivity.this)
				.setIcon(R.drawable.smspopup_reply)
				.setTitle(R.string.quickreply_title).create();
		// 5dp of horizontal padding on each side of the inflated view.
		final int padding = MessageUtils.dpToPx(this, 5);
		replyDialog.setView(view, padding, 0, padding, 0);
		// Back or cancel saves the draft and closes the activity; the dismiss listener below also
		// saves the draft on every dismissal.
		replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				saveDraft(mMessageInput.getText().toString());
				finish();
			}

		});

		LinearLayout presetMessagesButton = (LinearLayout) view.findViewById(R.id.PresetMessagesButton);
		presetMessagesButton.setOnClickListener(new View.OnClickListener() {

			// showDialog(3) reaches onCreateDialog case 3, which builds the preset-text picker.
			public void onClick(View v) {
				// quick text dialog
				showDialog(3);
			}

		});

		LinearLayout cancelButton = (LinearLayout) view.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (replyDialog != null) {
					hideKeyboard();
					replyDialog.dismiss();
					finish();
				}
			}

		});


		replyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);		//let the input method interact with the dialog
		replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

				saveDraft(mMessageInput.getText().toString());
			}
		});

		// Prefills the input with the message's stored reply text plus the signature, and sets the
		// "from" label.
		if (mMessageData != null) {
			setReplyText(mMessageData.getReplyText());
		} else {

			setReplyText("");
		}
		WindowManager.LayoutParams params = replyDialog.getWindow().getAttributes();
		params.width  = getResources().getDimensionPixelOffset(R.dimen.quick_reply_dialog_height);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		replyDialog.getWindow().setAttributes(params);

		replyDialog.setCanceledOnTouchOutside(false);								//cannot touch outside
		replyDialog.show();
	}

	/**
	 * Queries the dual-SIM detector for slots 0 and 1, enables only usable slot buttons and shows
	 * each slot's carrier name.
	 */
	private void updateSimState() {

		if (isdualsim
				&& null != DetectorFactory.getDetector()) {
			final boolean sim1 = DetectorFactory.getDetector().isSimSlotUsable(0);
			final boolean sim2 = DetectorFactory.getDetector().isSimSlotUsable(1);
			// Disable the buttons of SIM slots that can't be used.
			sim1_button.setEnabled(sim1);
			sim2_button.setEnabled(sim2);


			String carrier1 = ComposeMessageActivity.getCarrierName(getApplicationContext(), 0);

			String carrier2 = ComposeMessageActivity.getCarrierName(getApplicationContext(), 1);

			sim1_carrier.setText(carrier1);
			sim2_carrier.setText(carrier2);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first recognition result is used, and it replaces the whole input.
		if (requestCode == 8888 && resultCode == RESULT_OK) {
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			applyText(thingsYouSaid.get(0));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the recognizer lands here, so the flag is cleared for the next onStop.
		mSpeechStarted = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClearAllReceiver.removeCancel(getApplicationContext());
		ClearAllReceiver.clearAll(!mSpeechStarted); // Fully clear notification unless speech started
	}

	private void applyText(String text) {
		setReplyText(text);
	}

	/**
	 * With text "ok" and signature " Sent", the input becomes "ok Sent" and the cursor sits at
	 * index 2, just before the signature.
	 */
	private void setReplyText(String text) {
		if (mMessageInput != null && text != null) {
			mMessageInput.setText(text + mSignature);

			mMessageInput.setSelection(text.length());
		}
		if (mFromTextView != null && mMessageData != null) {
			mFromTextView.setText(getString(R.string.quickreply_from_text, mMessageData.getContactName()));
		}
	}

	/**
	 * A null reply only hides the keyboard. An empty reply, or no message data, shows a toast and
	 * keeps the dialog open. Otherwise the message bundle, the reply and the slot go to the
	 * service through a wakeful start, and the activity finishes.
	 */
	private void sendReply(String reply, int simSlot) {
		hideKeyboard();

		if (reply != null) {
			if (reply.length() > 0 && mMessageData != null) {
				Intent sender = new Intent(getApplicationContext(), SmsPopupUtilsService.class);
				sender.setAction("com.sms.nice.smspopup.ACTION_QUICKREPLY");
				sender.putExtras(mMessageData.toBundle());
				sender.putExtra("com.sms.nice.smspopup.EXTRAS_QUICKREPLY", reply);
				sender.putExtra("com.sms.nice.smspopup.EXTRAS_SLOT_ID", simSlot);
				WakefulBroadcastReceiver.startWakefulService(getApplicationContext(), sender);
				Toast.makeText(this, R.string.quickreply_sending_toast, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, R.string.quickreply_nomessage_toast, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * When dialog is created
	 * @param id  ID of dialog
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Case 3 builds the preset-text dialog; the quick text cursor query is handed to the
	    // activity to manage.
	    Dialog dialog = null;

    	switch(id) {
    		case 3: {
    			startManagingCursor(getContentResolver().query(QuickTextProvider.Columns.CONTENT_URI, null, null, null, null));

    			final AlertDialog.Builder builder = new AlertDialog.Builder(QuickReplyActivity.this);
    			final QuickTextView quickTextView = (QuickTextView)LayoutInflater.from(QuickReplyActivity.this).inflate(R.layout.quick_text, null);
				quickTextView.setQuickTextCallBack(quickTextCallback);
    			builder.setView(quickTextView);
    			final AlertDialog quickTextDialog = builder.create();
    			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (quickTextView != null) {
							quickTextView.closeCursor();
						}
					}
				});
				// Lets QuickTextView close this dialog itself once a text is picked.
				quickTextView.setDismissRunnable(new Runnable() {
					
					@Override
					public void run() {
						if (quickTextDialog != null) {
							quickTextDialog.dismiss();
						}
					}
				});
				quickTextDialog.show();
    			dialog = quickTextDialog;
    			break;
    		}
	        default: {
	        	dialog = super.onCreateDialog(id);
	        }
	    }

    	return dialog;
	}
	
	/**
	 * A picked preset replaces the input text, and setReplyText appends the signature.
	 */
	private QuickTextView.QuickTextCallback quickTextCallback = new QuickTextView.QuickTextCallback() {
		
		@Override
		public void onQuickTextSelected(CharSequence quickText) {
			applyText(quickText.toString());
		}
	};


	/**
	 * With signature " Sent", "ok Sent" is saved as "ok"; lastIndexOf removes only the trailing
	 * copy. A reply without the trailing signature is saved unchanged.
	 */
	private void saveDraft(String reply) {
		if (reply != null) {
			if (mSignature != null && !"".equals(mSignature) && reply.endsWith(mSignature)) {
				// if signature exists, remove before saving as draft
				mMessageData.setReplyText(reply.substring(0, reply.lastIndexOf(mSignature)));
			} else {
			
				mMessageData.setReplyText(reply);
			}
		}
	}

	private void hideKeyboard() {
		if (mMessageInput != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mMessageInput.getApplicationWindowToken(), 0);
		}
	}
	/**
	 * Maps the content description "sim0" to 0 and "sim1" to 1; anything else gives -1, the same
	 * value the single send button uses.
	 */
	public int getSimSlot(View view) {
		String name = view.getContentDescription().toString();
		final int res;
		switch (name) {
			case "sim0":
				res = 0;
				break;
			case "sim1":
				res = 1;
				break;

			default:
				res = -1;
				break;
		}
		return res;
	}

}
