/*
 * Reads and writes app settings in the default SharedPreferences of the given Context, one key per
 * getter or setter. Nothing is held in the class: each call fetches the preferences again, and
 * each setter uses commit(), so the matching getter sees the new value as soon as the setter
 * returns. Getters fall back to a fixed default when the key is absent. That default is -2 for the
 * colour keys, true for the private box flag, and 0, false or an empty string for the rest.
 */
package com.sms.nice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BubbleUtil {
	public static int getInboxTextColor(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -2 when no value has been stored under this key, as do the four colour getters
		// below.
		return prefs.getInt("pref_appearance_inbox_ui_text_color", -2);
	}

	public static int getSentBubbleColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_sent_bubble_color", -2);
	}

	public static int getSentTextColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_sent_text_color", -2);
	}

	public static int getReceivedBubbleColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_received_bubble_color", -2);
	}

	public static int getReceivedBubbleTextColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_received_bubble_text_color", -2);
	}

	public static int getBubbleStyle(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_appearance_conversation_ui_bubble_style", 0);
	}

	public static void setBubbleStyle(Context context, int style) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously on the calling thread and its boolean result is dropped,
		// so the next getBubbleStyle call returns style.
		prefs.edit().putInt("pref_appearance_conversation_ui_bubble_style", style)
				.commit();
	}

	public static boolean isPrivateHideIcon(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Shares its key with setPrivateHideIcon; an absent key reads as false, so the icon counts
		// as shown until a value is stored.
		return prefs.getBoolean("pref_private_hide_icon", false);
	}

	public static void setPrivateHideIcon(Context context, boolean isHide) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_private_hide_icon", isHide)
				.commit();
	}
	public static int getDelaySend(Context context) {
		// Returns the int last stored by setDelaySend, or 0 if none; no unit is applied here.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_delay_send", 0);
	}
	public static void setDelaySend(Context context, int sendTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_delay_send", sendTime)
		.commit();
	}
	public static void setRecentReserveSmiley(Context context, String recentRev) {
		// Overwrites any earlier string; getRecentReserveSmiley reads it back, or an empty string
		// if nothing was ever stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
				"pref_recent_reserve_smiley", recentRev).commit();
	}
	public static String getRecentReserveSmiley(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pref_recent_reserve_smiley", "");
	}

	/** The side menu lists its entries in the bubble-mode order when this is set. */
	public static boolean isBubbleEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_bubble_mode", false);
	}

	/** Long-pressing the new-message button opens the private box when this is set. */
	public static boolean isPrivateBoxEnabled(Context context) {
		// Unlike the other flags this defaults to true, so the private box stays on until false is
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_private_box_enabled", true);
	}
}
