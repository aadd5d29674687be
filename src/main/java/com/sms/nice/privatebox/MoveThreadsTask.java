/*
 * Moves conversation threads between box 0 and box 1, the direction set by toPrivate, then adds or
 * removes the matching contacts in PrivateBoxChecker and refreshes the new-message indicator. The
 * constructor turns each recipient's address into a thread id in the source box, keeps only ids
 * above zero, and prepares a non-cancelable dialog that onPreExecute shows. In the background the
 * ids and both boxes go to MessageMover.processThreads with this task as its ProgressCallback:
 * setTotal sets the bar's max, advance publishes step counts, and updateProgress(int, int) stores
 * the thread counts shown in the title. The ids it returns are mapped back to address and name for
 * onPostExecute, which then dismisses the dialog and calls the listener.
 */
package com.sms.nice.privatebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sms.nice.R;
import com.sms.nice.data.Recipient;
import com.sms.nice.transaction.MessagingNotification;
import com.sms.nice.util.MessageMover;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveThreadsTask extends AsyncTask<Void, Integer, HashMap<String, String>> implements MessageMover.ProgressCallback {
    Context context;
    boolean cancelled  = false;
    int sourceBox;
    int targetBox;
    ArrayList<Long> threadIds = new ArrayList<Long>();
    /**
     * Thread id to address, and address to name; together they rebuild the result map. If two
     * recipients resolve to the same thread id, the id is added twice and the later address wins.
     */
    HashMap<Long, String> addressById = new HashMap<Long, String>();
    HashMap<String, String> nameByAddress = new HashMap<String, String>();
    ProgressDialog progressDialog;
    CompletionListener listener;
    boolean toPrivate;
    /**
     * maxProgress stays 0 until setTotal gets a positive value, which keeps advance silent;
     * progressCount is the next step number to publish.
     */
    int maxProgress = 0;
    int progressCount = 1;
    /**
     * Thread counts shown in the dialog title, written by updateProgress(int, int).
     */
    int threadCount = 0;
    int doneCount = 0;
    boolean finished = false;

    public MoveThreadsTask(Context context, ArrayList<Recipient> addresses, boolean toPrivate, CompletionListener listener) {
        this.context = context;
        this.toPrivate = toPrivate;

        if (this.toPrivate) {
            this.sourceBox = 0;
            this.targetBox = 1;

            try {
                // Before moving into the private box, the store is reset and initialized unless it
                // is both initialized and ready; any Throwable is ignored and construction
                // continues.
                if (!PrivateBoxStore.getInstance().isInitialized() || !PrivateBoxStore.getInstance().isReady()) {
                    PrivateBoxStore.getInstance().reset();
                    PrivateBoxStore.getInstance().initialize();
                }
            } catch (Throwable e) {
            }
        } else {
            this.sourceBox = 1;
            this.targetBox = 0;
        }

        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Recipient recipient = addresses.get(i);
                String address = recipient.getAddress();
                String name = recipient.getName();
                // Looked up in the source box, so moving to private searches box 0 and moving back
                // searches box 1.
                long threadId = MessageUtils.getThreadIdByAddress(context, address, this.sourceBox);
                if (threadId > 0) {
                    this.threadIds.add(threadId);
                    this.addressById.put(threadId, address);
                    this.nameByAddress.put(address, name);
                }
            }
        }

        this.progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.listener = listener;
    }

    protected HashMap<String, String> moveThreads(Void... params) {
        // Preset so the title has a thread count before the first callback supplies one.
        threadCount = this.threadIds.size();
        ArrayList<Long> ids = MessageMover.processThreads(context, threadIds, sourceBox, targetBox, this);

        HashMap<String, String> result = new HashMap<String, String>();
        // Only ids returned by processThreads end up in the result, keyed by address with the name
        // as value.
        for (int i = 0; i < ids.size(); i++) {
            String address = this.addressById.get(ids.get(i));
            result.put(address, this.nameByAddress.get(address));
        }
        return result;
    }

    protected void onMoveFinished(HashMap<String, String> result) {
        if (this.toPrivate) {
            PrivateBoxChecker.addContacts(result);
            MessagingNotification.updateNewMessageIndicator(context, -2, false, 0);
        } else {
            PrivateBoxChecker.removeContacts(new ArrayList<String>(result.keySet()));
            MessagingNotification.updateNewMessageIndicator(context, -2, false, 1);
        }

        // AsyncTask's default onPostExecute does nothing; the contact and indicator updates above
        // happen first either way.
        super.onPostExecute(result);

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    protected void updateProgress(Integer... values) {
        // The title is refreshed only at the first step of each phase, using counts from
        // updateProgress(int, int); one thread shows no counter.
        if (values[0] == 1) {
            if (threadCount == 1) {
                progressDialog.setTitle(context.getString(R.string.moving_threads_between_db));
            } else {
                // For example doneCount 2 and threadCount 5 give the title followed by " 2/5".
                progressDialog.setTitle(context.getString(R.string.moving_threads_between_db) + " " + doneCount+"/"+threadCount);
            }
        }
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        return this.moveThreads(params);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        this.onMoveFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        this.updateProgress(values);
    }

    @Override
    public void updateProgress(int progress, int max) {
        doneCount = progress;
        threadCount = max;
    }

    @Override
    public void setTotal(int maxProgress) {
        // A max of 0 or less leaves the bar alone, and advance then publishes nothing
        // until a positive max arrives.
        if (maxProgress > 0) {
            this.progressDialog.setMax(maxProgress);
            this.maxProgress = maxProgress;
            progressCount = 1;
            this.progressDialog.setProgress(progressCount);
        }
    }

    @Override
    public void advance() {
        if (maxProgress > 0) {
            // Publishes the current count before incrementing, so the first step after
            // setTotal shows 1.
            this.publishProgress(progressCount);
            // After setTotal(10), successive calls publish 1, 2, 3 and so on.
            progressCount++;
        }
    }

    @Override
    public void onFinished() {
        finished = true;
    }

    // MessageMover.ProgressCallback.isCancelled() is answered by AsyncTask's own isCancelled().

    public interface CompletionListener {
        void onComplete();
    }
}
