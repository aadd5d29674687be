/*
 * Deletes a list of conversation threads on a background thread while a cancellable horizontal
 * progress dialog counts them, then reports the outcome to a listener. The constructor builds and
 * shows the dialog at once, so it has to run on the UI thread. doInBackground calls deleteThreads,
 * which deletes each thread through SmsMmsDbManager using the lock filter chosen in the
 * constructor and resets its ConversationStateManager state. Cancelling the dialog sets the
 * cancelled flag that the loop checks before each thread and also cancels the task, so AsyncTask
 * calls onCancelled (code 2) instead of onPostExecute. After a normal finish the listener gets 1
 * for success or 4 for failure.
 */
package com.sms.nice.privatebox;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.util.ConversationStateManager;

import java.util.ArrayList;

public class DeleteThreadsTask extends AsyncTask<String, Integer, Boolean> {
    static final Uri conversationsUri = Uri.parse("content://mms-sms/conversations/");
    Context context;
    ArrayList<Long> threadIds;
    int total;
    /**
     * Written on the UI thread by the dialog's cancel listener and read by the background loop
     * before each thread.
     */
    boolean cancelled;
    String lockFilter = null;
	boolean locked;
    ProgressDialog progressDialog;
    int subId;
    /**
     * Self-reference that lets the anonymous cancel listener cancel this task.
     */
    DeleteThreadsTask task;
    private ResultCallback.ResultListener listener = null;

    public DeleteThreadsTask(Context context, boolean locked, ArrayList<Long> threadIds, int subId, ResultCallback.ResultListener listener) {
        this.cancelled = false;
        this.context = context;
        this.threadIds = threadIds;
        this.total = this.threadIds.size();
        this.listener = listener;
        this.task = this;
        this.subId = subId;

        lockFilter = null;

        // Locked messages are kept unless the caller asked to delete them too
        if (Build.VERSION.SDK_INT >= 5) {
            if (!locked) {
                lockFilter = "locked=0";
            } else {
                lockFilter = null;
            }
        }
        this.locked = locked;

        progressDialog = new ProgressDialog(this.context);
        // The Cancel button only cancels the dialog, so the button and the back key both end up in
        // the OnCancelListener below.
        progressDialog.setButton(this.context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                // cancel(false) does not interrupt the running delete; the loop stops at its next
                // cancelled check.
                task.cancel(false);
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setMax(total);
        progressDialog.setTitle(R.string.deleteing);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    protected Boolean deleteThreads(String... params) {
        int size = this.threadIds.size();

        ArrayList<Long> deleted = new ArrayList<Long>();
        
        try {
        	// deletingThreads is reset in the finally block on every exit path, while
        	// threadsChanged stays true.
        	MmsApp.deletingThreads = true;
            MmsApp.threadsChanged = true;
            
            for (int i = 0; i < size; i++) {
                if (cancelled) {
                    this.threadIds.removeAll(deleted);
                    return false;
                }
                // Progress is sent as the count of threads handled so far, e.g. i=3 of 12 gives 3;
                // updateProgress sets it on the bar, whose max is total.
                publishProgress(i);
                // Each thread costs at least 50 ms, so 12 threads take at least 600 ms; an
                // InterruptedException here is handled by the catch below.
                Thread.sleep(50);
                long threadId = this.threadIds.get(i);

                ArrayList<Long> delIds = new ArrayList<Long>();
                delIds.add(threadId);

                Uri uri = ContentUris.withAppendedId(this.conversationsUri, threadId);
                SmsMmsDbManager.delete(context, uri, lockFilter, null, subId);
                
                // Marks the thread's state false under the same subId used for the delete.
                ConversationStateManager.getInstance(subId).setState(threadId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.threadIds.removeAll(deleted);
            return false;
        } finally {
        	MmsApp.deletingThreads = false;
        }

        // The list is the one the caller passed in, so on success the caller's list is emptied.
        this.threadIds.clear();

        return true;
    }

    protected void onDeleteFinished(Boolean success) {
        super.onPostExecute(success);
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            progressDialog = null;
        }
        if (success) {
            notifyListener(1);
        } else {
            notifyListener(4);
        }
    }

    protected void updateProgress(Integer... values) {
        // The value is already a count on the same scale as the bar's max of total.
        int progress = values[0];
        progressDialog.setProgress(progress);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();

        notifyListener(2);
    }

    /**
     * Codes sent are 1 for success, 2 for cancelled and 4 for failure, always with null data.
     */
    private void notifyListener(int launcher) {
        if (listener != null) {
            listener.onResult(launcher, null);
        }
    }

    @Override
    protected Boolean doInBackground(String[] params) {
        return this.deleteThreads(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.onDeleteFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        this.updateProgress(values);
    }
}
