package com.sms.nice.util;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.TextView;

import com.sms.nice.MmsApp;

/**
 * Provides a set of methods for managing phone number formatting
 */
public final class PhoneNumberFormatUtil {
    /**
     * AsyncTask helper for generating and adding PhoneNumberFormattingTextWatcher
     */
    private static class FormatWatcherTask extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {
        private final String countryCode;
        private final TextView targetView;

        public FormatWatcherTask(String countryCode, TextView view) {
            this.countryCode = countryCode;
            this.targetView = view;
        }

        @Override
        protected PhoneNumberFormattingTextWatcher doInBackground(Void... params) {
            return createWatcher();
        }

        @Override
        protected void onPostExecute(PhoneNumberFormattingTextWatcher watcher) {
            attachWatcher(watcher);
        }

        /**
         * Runs on a background thread in doInBackground. The view is only touched in
         * onPostExecute, on the UI thread.
         */
        protected PhoneNumberFormattingTextWatcher createWatcher() {
            return new PhoneNumberFormattingTextWatcher(countryCode);
        }

        protected void attachWatcher(PhoneNumberFormattingTextWatcher watcher) {
            if (watcher != null) {
                // A null watcher or a cancelled task leaves the view unchanged.
                if (!isCancelled()) {
                    targetView.addTextChangedListener(watcher);
                }
            }
        }
    }

    /**
     * Asynchronously add a PhoneNumberFormattingTextWatcher to the given TextView
     * so that the phone numbers are automatically formatted when the user types.
     * @param context not used.
     * @param view destination view to add formatting on
     */
    public static final void addPhoneNumberFormatter(Context context, TextView view) {
        // The country ISO is read on the calling thread before the task starts.
        // THREAD_POOL_EXECUTOR lets several formatter tasks run in parallel instead of queuing on
        // the serial default executor.
        new FormatWatcherTask(MmsApp.getApplication().getCurrentCountryIso(), view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

}
