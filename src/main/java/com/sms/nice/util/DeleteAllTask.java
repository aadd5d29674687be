/*
 * Deletes every conversation on a background thread, behind a confirmation dialog and an
 * indeterminate progress dialog. The dialog's delete button creates a task, whose constructor
 * shows the progress dialog, and runs it on the thread pool. The background step deletes all
 * threads through SmsMmsDbManager, then invalidates recipients and clears the conversation cache.
 * It also refreshes the new-message and send-failed notifications, updates the widget and empties
 * the app's conversation and contact caches. Completion dismisses the progress dialog.
 */
package com.sms.nice.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.transaction.MessagingNotification;
import com.sms.nice.widget.MmsWidgetProvider;

public class DeleteAllTask extends AsyncTask<Integer, Integer, Boolean>{

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Shows the progress dialog during construction, so create the task on the UI thread with a
     * context that can host dialogs.
     */
    public DeleteAllTask(Context context){
        super();
        this.context = context;
        showProgress();
    }
    public static void showDeleteAllDialog(final Context context) {
        final View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        ((TextView)contents.findViewById(R.id.message)).setText(R.string.confirm_delete_all_conversations);
        ((CheckBox)contents.findViewById(R.id.delete_locked)).setVisibility(View.GONE);
        new AlertDialog.Builder(context).setTitle(R.string.confirm_dialog_title).setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the thread pool rather than the default serial executor.
                new DeleteAllTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
            }
        }).setNegativeButton(R.string.no, null).setView(contents).show();
    }

    @Override
    protected Boolean doInBackground(Integer... parms) {
        SmsMmsDbManager.delete(context, android.provider.Telephony.Threads.CONTENT_URI, null, null, 0);
        Recipient.invalidate(context);
        Conversation.clearCache(context, 0);
        MessagingNotification.updateNewMessageIndicator(context, -2, false, 0);
        MessagingNotification.updateSendFailedNotification(context);
        MmsWidgetProvider.notifyDatasetChanged(context);

        MmsApp app = MmsApp.getInstance();
        app.getConversationCache().clear();
        app.getContactCache().clear();
        // Returns null, so onPostExecute always receives null.
        return null;
    }
    @Override
    protected void onPostExecute(Boolean results) {dismissProgress(results);}

    protected void dismissProgress(Boolean results) {
        super.onPostExecute(results);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.show();
    }
}
