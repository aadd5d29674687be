/*
 * Builds the SMS/MMS settings screen from an XML preference resource, hides entries that the
 * device or messaging configuration does not support, and sends taps to sub-screens, text-edit
 * dialogs, delete-limit dialogs and a delay-send chooser. onCreate binds each preference by key
 * and then prunes the screen. onResume refreshes summaries from the default shared preferences and
 * registers a SIM-state receiver, and onPause unregisters it, so the two calls must stay paired.
 * Signature and MMS APN text is written straight to the default shared preferences and mirrored
 * into the summaries, delay-send goes through BubbleUtil, and delete limits go through
 * DeleteLimitSettings.
 */
package com.sms.nice.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.DefaultSmsHelper;
import com.sms.nice.transaction.TransactionService;
import com.sms.nice.ui.ManageSimMessages;
import com.sms.nice.ui.DateFormatter;
import com.sms.nice.ui.DeleteLimitDialog;
import com.sms.nice.util.DeleteLimitSettings;
import com.sms.nice.util.ConversationListAdapter;
import com.sms.nice.util.BubbleUtil;

public class SmsMmsPreferenceActivity extends BasePreferenceActivity {
  private Preference smsDeliveryReports;
  private Preference manageSimMessages;
  private Preference mmsGroupMms;
  private Preference mmsDeliveryReports;
  private Preference mmsReadReports;
  private CheckBoxPreference mmsAutoRetrieval;
  private CheckBoxPreference collapseUnnamedContacts;
  private Preference signaturePref;
  private ListPreference mmsSizeLimit;
  private Preference mmscApnPref;
  private Preference proxyApnPref;
  private Preference portApnPref;

  private Preference smsDeleteLimitPref;
  private Preference mmsDeleteLimitPref;

  /**
   * Filled in configurePreferences and read both by the summary updaters and by the limit dialogs,
   * so they must be set before either runs.
   */
  private DeleteLimitSettings smsDeleteSettings;
  private DeleteLimitSettings mmsDeleteSettings;
  private Preference backupRestorePref;
  private Preference delaySendPref;

  private final int mode = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before bindPreferences, because findPreference can only find keys declared in this
    // resource.
    addPreferencesFromResource(R.xml.preferences_sms_mms);

    // Binding comes first because configurePreferences removes and updates the bound fields.
    bindPreferences();
    configurePreferences();
  }

  private void bindPreferences() {
    smsDeliveryReports = findPreference("pref_key_sms_delivery_reports");
    manageSimMessages = findPreference("pref_key_manage_sim_messages");
    mmsGroupMms = findPreference("pref_key_mms_group_mms");
    mmsDeliveryReports = findPreference("pref_key_mms_delivery_reports");
    mmsReadReports = findPreference("pref_key_mms_read_reports");
    // The XML must declare this key, and the next two, with the matching preference class, or
    // these casts throw ClassCastException.
    mmsAutoRetrieval = (CheckBoxPreference) findPreference(
        "pref_key_mms_auto_retrieval");
    collapseUnnamedContacts = (CheckBoxPreference) findPreference(
        "pref_collapse_unnamed_contacts_messages");
    // Only this preference and the size-limit list get the change listener; the other entries are
    // handled by tap in onPreferenceTreeClick.
    collapseUnnamedContacts.setOnPreferenceChangeListener(
        preferenceChangeListener);
    signaturePref = findPreference("pref_signature");
    mmsSizeLimit = (ListPreference) findPreference("mms_size_limit");
    mmsSizeLimit.setOnPreferenceChangeListener(preferenceChangeListener);

    mmscApnPref = findPreference("pref_key_mmsc_mms_apn_setting");
    proxyApnPref = findPreference("pref_key_proxy_mms_apn_setting");
    portApnPref = findPreference("pref_key_port_mms_apn_setting");

    smsDeleteLimitPref = findPreference("pref_key_sms_delete_limit");
    mmsDeleteLimitPref = findPreference("pref_key_mms_delete_limit");

    backupRestorePref = findPreference("pref_backup_restore");

    delaySendPref = findPreference("pref_key_delay_send");
  }

  /**
   * Returning true lets each change be stored. The collapse toggle logs its new value and marks
   * the conversation list and conversations as needing a reload. The size-limit list schedules a
   * settings refresh instead of doing it inline.
   */
  private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      if (preference == collapseUnnamedContacts) {
          if((Boolean)newValue){
              Analytics.onEvent(SmsMmsPreferenceActivity.this, "collapse_stranger_para", "true");
          } else {
              Analytics.onEvent(SmsMmsPreferenceActivity.this, "collapse_stranger_para", "false");
          }

          ConversationListAdapter.setRefreshNeeded(true);
          MmsApp.setConversationsChanged(true);
      } else if (preference == mmsSizeLimit) {
          // The 300 ms delay makes the refresh run after this listener has returned and the list
          // preference has stored the new value.
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  DefaultSmsHelper.refreshSettings(SmsMmsPreferenceActivity.this);
              }
          }, 300L);
      }

      return true;
    }
  };

  /**
   * Removal only takes an entry off this screen; the bound fields still point to the removed
   * preferences.
   */
  private void configurePreferences() {
    if (!DefaultSmsHelper.isSmsDeliveryReportsEnabled()) {
      getPreferenceScreen().removePreference(smsDeliveryReports);
    }

    if (!MmsApp.getApplication().getTelephonyManager().hasIccCard()) {
      getPreferenceScreen().removePreference(manageSimMessages);
    }

    // Group MMS also needs a known local number, so a null or empty number hides it even when the
    // feature is on.
    if (!DefaultSmsHelper.isGroupMmsEnabled() || TextUtils.isEmpty(DateFormatter.getLocalNumber())) {
      getPreferenceScreen().removePreference(mmsGroupMms);
    }

    if (DefaultSmsHelper.isMmsEnabled()) {
      // The delivery-report and read-report checks apply only when MMS is enabled; with MMS off,
      // both entries stay on the screen.
      if (!DefaultSmsHelper.isMmsDeliveryReportsEnabled()) {
        getPreferenceScreen().removePreference(mmsDeliveryReports);
      }

      if (!DefaultSmsHelper.isMmsReadReportsEnabled()) {
        getPreferenceScreen().removePreference(mmsReadReports);
      }
    }

    // These must be loaded before the two summary updates below, which read their limits.
    smsDeleteSettings = DeleteLimitSettings.getSmsSettings();
    mmsDeleteSettings = DeleteLimitSettings.getMmsSettings();
    updateSmsDeleteSummary();
    updateMmsDeleteSummary();

    // The MMS delete-limit entry is hidden when MMS is off, so its dialog can no longer be reached
    // by a tap.
    if (!DefaultSmsHelper.isMmsEnabled()) {
      getPreferenceScreen().removePreference(findPreference("pref_key_mms_delete_limit"));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Page tracking starts here and ends in onPause.
    Analytics.onPageStart("SmsMmsPreferenceActivity");
    Analytics.onResume(this);
    // The receiver is only registered while the screen is in the foreground, between onResume and
    // onPause.
    IntentFilter filter = new IntentFilter(
        "android.intent.action.SIM_STATE_CHANGED");
    registerReceiver(simStateReceiver, filter);

    // Summaries are reread on every resume, so values changed on other screens show up here.
    updateSummaries();
  }

  /**
   * The signature defaults to null, which leaves an empty summary, and the three APN fields
   * default to "". A delay of 0 shows the disabled text, and any other value shows seconds, so a
   * stored 10 reads "10s".
   */
  private void updateSummaries() {
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
			  getApplicationContext());
	  String signature = prefs.getString("key_pref_signature", null);
	  signaturePref.setSummary(signature);
	  
	  SharedPreferences mmscApn_prefs = PreferenceManager.getDefaultSharedPreferences(
			  getApplicationContext());
	  String mmscApnSettings = mmscApn_prefs.getString("pref_key_mmsc_mms_apn_setting", "");
	  mmscApnPref.setSummary(mmscApnSettings);
	  
	  SharedPreferences proxyApn_prefs = PreferenceManager.getDefaultSharedPreferences(
			  getApplicationContext());
	  String proxyApnSettings = proxyApn_prefs.getString("pref_key_proxy_mms_apn_setting", "");
	  proxyApnPref.setSummary(proxyApnSettings);
	  
	  SharedPreferences portApn_prefs = PreferenceManager.getDefaultSharedPreferences(
			  getApplicationContext());
	  String portApnSettings = portApn_prefs.getString("pref_key_port_mms_apn_setting", "");
	  portApnPref.setSummary(portApnSettings);
	  
	  int delaySendTime = BubbleUtil.getDelaySend(this);
	  if(delaySendTime == 0) {
		  delaySendPref.setSummary(getString(R.string.disabled));
	  }else {
		  delaySendPref.setSummary(delaySendTime+"s");
	  }
  }

	@Override
	protected void onPause() {
	   super.onPause();
	   
	   Analytics.onPageEnd("SmsMmsPreferenceActivity");
	   Analytics.onPause(this);

	   unregisterReceiver(simStateReceiver);
	}
  
  /**
   * Only a SIM_STATE_CHANGED broadcast whose "ss" extra is exactly "ABSENT" hides the SIM-messages
   * entry; a null or any other state leaves the screen unchanged, and nothing here adds the entry
   * back.
   */
  private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
        final String stateExtra = intent.getStringExtra("ss");
        if (stateExtra == null || !"ABSENT".equals(stateExtra)) {
        } else {
          getPreferenceScreen().removePreference(manageSimMessages);
        }
      }
    }
  };

  /**
   * Each branch matches one bound preference by identity. The super call still runs afterward for
   * every tap, including unmatched ones.
   */
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
      Preference preference) {
    if (preference == manageSimMessages) {
      Intent intent = new Intent(this, ManageSimMessages.class);
      startActivity(intent);
    } else if (preference == mmsAutoRetrieval) {
      // Only a checked box starts the retrieval service; unchecking it sends nothing from here.
      if (mmsAutoRetrieval.isChecked()) {
        startAutoRetrieve();
      }
    } else if (preference == signaturePref) {
    	showEditDialog(EditTarget.SIGNATURE);
    } else if (preference == mmscApnPref) {
    	showEditDialog(EditTarget.MMSC);
    } else if (preference == proxyApnPref) {
    	showEditDialog(EditTarget.MMS_PROXY);
    } else if (preference == portApnPref) {
    	showEditDialog(EditTarget.MMS_PORT);
    } else if (preference == smsDeleteLimitPref) {
      // The dialog gets the current limit and its allowed bounds, and it reports the chosen value
      // through deleteSmsCallback, which stores it and redraws the summary.
      new DeleteLimitDialog(this, deleteSmsCallback,
          smsDeleteSettings.getLimit(this),
          smsDeleteSettings.getMinLimit(),
          smsDeleteSettings.getMaxLimit(), R.string.pref_title_sms_delete).show();
    } else if (preference == mmsDeleteLimitPref) {
      new DeleteLimitDialog(this, deleteMmsCallback,
          mmsDeleteSettings.getLimit(this),
          mmsDeleteSettings.getMinLimit(),
          mmsDeleteSettings.getMaxLimit(), R.string.pref_title_mms_delete).show();
    } else if (preference == backupRestorePref) {
      startActivity(new Intent(this, BackupRestorePreferenceActivity.class));
    } else if (preference == delaySendPref) {
    	showDelaySendDialog();
    }

    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }
  
	/**
	 * Opens a one-field dialog whose title and storage key depend on target. The field starts
	 * empty, and confirming stores whatever text is present, including empty text. The dialog has
	 * no cancel button.
	 */
	private void showEditDialog(final EditTarget target) {
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);

	  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View textEntryView = inflater.inflate(R.layout.preference_dialog_layout, null);
	  final EditText editText = (EditText) textEntryView.findViewById(R.id.edit_text);
	  editText.addTextChangedListener(new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Limits the input to two lines by dropping the character just typed
			if(editText.getLineCount() > 2){
				String text = s.toString();
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				String expectedStr = "";
				// When the caret is a single point inside the text at index 1 or later, the
				// character before it is removed; for example, a caret at index 3 in "abcd" gives
				// "ab" + "d". Otherwise the last character is dropped.
				if(start == end && start < text.length() && start >= 1){
					expectedStr = text.substring(0,start-1) + text.substring(start);
				}else {
					expectedStr = text.substring(0,s.length()-1);
				}					
				// setText fires this watcher again, so trimming repeats until the text fits in two
				// lines. The caret then moves to the end.
				editText.setText(expectedStr);
				editText.setSelection(editText.getText().length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	  });
	  
	  builder.setView(textEntryView);

	  // All four targets have a title; the default branch would leave the dialog untitled.
	  switch (target) {
	  case SIGNATURE:
		  builder.setTitle(getString(R.string.signature));
		  break;
	  case MMSC:
		  builder.setTitle(getString(R.string.mmsc));
		  break;
	  case MMS_PROXY:
		  builder.setTitle(getString(R.string.mms_proxy));
		  break;
	  case MMS_PORT:
		  builder.setTitle(getString(R.string.mms_port));
		  break;
	 default: break;
	  }

	  builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // Each case commits synchronously to the default shared preferences under the same
			  // key that updateSummaries reads, then updates the matching summary at once.
			  String newText = editText.getText().toString();
			  switch (target) {
			  case SIGNATURE:
				  PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				  	.edit().putString("key_pref_signature", newText).commit();
				  signaturePref.setSummary(newText);
				  break;
			  case MMSC:
				  PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				  	.edit().putString("pref_key_mmsc_mms_apn_setting", newText).commit();
				  mmscApnPref.setSummary(newText);
				  break;
			  case MMS_PROXY:
				  PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				  	.edit().putString("pref_key_proxy_mms_apn_setting", newText).commit();
				  proxyApnPref.setSummary(newText);
				  break;
			  case MMS_PORT:
				  PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				  	.edit().putString("pref_key_port_mms_apn_setting", newText).commit();
				  portApnPref.setSummary(newText);
				  break;
				default: break;
			  }
		  }
	  });
	
	  builder.show();
	}
	
  /**
   * Selects both the dialog title and the preference key that showEditDialog uses.
   */
  private enum EditTarget{
    SIGNATURE, MMSC, MMS_PROXY, MMS_PORT
  }

  /**
   * The action string asks TransactionService to enable automatic retrieval; the service is
   * started, not bound.
   */
  private void startAutoRetrieve() {
    final Intent inent = new Intent(
        "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE", null, this,
        TransactionService.class);
    startService(inent);
  }
  
  /**
   * Formats the current MMS limit into the shared summary string; it is called at setup and again
   * after each new limit is set.
   */
  private void updateMmsDeleteSummary() {
    mmsDeleteLimitPref.setSummary(
        getString(R.string.pref_summary_delete_limit,
            Integer.valueOf(mmsDeleteSettings.getLimit(this))));
  }

  /**
   * Called by DeleteLimitDialog with the chosen value. It stores the value and then redraws the
   * summary so the screen matches the stored limit.
   */
  DeleteLimitDialog.Callback deleteSmsCallback
      = new DeleteLimitDialog.Callback() {
    @Override
    public void onLimitSet(final int newLimit) {
      smsDeleteSettings.setLimit(SmsMmsPreferenceActivity.this, newLimit);
      updateSmsDeleteSummary();
    }
  };

  private void updateSmsDeleteSummary() {
    smsDeleteLimitPref.setSummary(
        getString(R.string.pref_summary_delete_limit,
            Integer.valueOf(smsDeleteSettings.getLimit(this))));
  }

  DeleteLimitDialog.Callback deleteMmsCallback
      = new DeleteLimitDialog.Callback() {
    @Override
    public void onLimitSet(final int newLimit) {
      mmsDeleteSettings.setLimit(SmsMmsPreferenceActivity.this, newLimit);
      updateMmsDeleteSummary();
    }
  };
  
  // Shows the list of preset delay times; the last entry opens a custom input dialog
  public void showDelaySendDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.delay_send);
    // The list row index is stored directly as the delay, so stored values 0 to 4 preselect their
    // own row, and any value of 5 or more, which comes from the custom dialog, preselects row 5;
    // for example, a stored 12 checks row 5.
    int delaySendTime = BubbleUtil.getDelaySend(this);
    builder.setSingleChoiceItems(R.array.delay_send_entry_values,
    		delaySendTime < 5 ? delaySendTime : 5, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int selection) {
        // Row 5 or later opens the custom entry instead of storing the index; the list closes
        // either way.
        if (selection >= 5) {
          showCustomDelaySendDialog();
        } else {
          BubbleUtil.setDelaySend(SmsMmsPreferenceActivity.this, selection);
          updateSummaries();
        }
        dialog.dismiss();
      }
    });

    builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builder.show();
  }
  
  /**
   * Accepts a whole number from 0 to 30 inclusive. An out-of-range or unparseable value, such as
   * "abc" or empty text, shows the hint toast and keeps the old delay, and the dialog closes in
   * every case.
   */
  private void showCustomDelaySendDialog(){
	  if(this != null){
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.delay_send);
		    
		    LayoutInflater inflater = LayoutInflater.from(this);
		    View v = inflater.inflate(R.layout.custom_delay_send, null);
		    final AppCompatEditText editText = (AppCompatEditText)v.findViewById(R.id.edit_text);
		    
		    builder.setView(v);

		    // Keeps a typed reference to this activity for the toast and the BubbleUtil call
		    // inside the click listener.
		    final SmsMmsPreferenceActivity activity = this;
		    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	if (editText != null) {
		    		String editText_str = editText.getText().toString();
		    		try {
		    			int selection = Integer.parseInt(editText_str);
		    			if (selection < 0 || selection > 30) {
		    				Toast.makeText(activity, R.string.delay_send_custom_tv_hint, Toast.LENGTH_LONG).show();
		    			} else {
		    				BubbleUtil.setDelaySend(activity, selection);
				            updateSummaries();
		    			}
		    		} catch (Exception e) {
						Toast.makeText(activity, R.string.delay_send_custom_tv_hint, Toast.LENGTH_LONG).show();
		    		}
				}
		      }
		    });

		    builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    });

		    builder.show();
	  }	  
  }
}
