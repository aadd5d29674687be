/*
 * Runs Runnables on AsyncTask's thread pool and shows a shared spinner ProgressDialog only if the
 * work is still running 500 ms after it starts. Each call builds a BackgroundRunTask that reuses
 * the runner's single dialog and updates its message; onPreExecute posts showDialogRunnable and
 * the background step removes it when the work ends. onPostExecute dismisses the dialog and runs
 * onComplete unless the activity is finishing. dismissProgress cancels a pending show and drops
 * the dialog, so the next task creates a new one.
 */
package com.sms.nice.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * The ProgressTaskRunner is for managing progress dialog when a background task is also necessary. It doesn't hide the progress dialog
 * until all tasks are completed.
 */

public class ProgressTaskRunner {

    private final Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Created with the constructing thread's Looper, so showDialogRunnable runs on that thread.
     */
    private final Handler handler;

    public ProgressTaskRunner(Activity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }

    /**
     * Run a background task with a delayed foreground progress dialog
     */
    public void runWithProgress(Runnable task, Runnable onComplete, int message) {
        // message is a string resource id, resolved through activity.getText when the task is
        // built.
        new BackgroundRunTask(message, onComplete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
    }

    /**
     * The task that performs actual work on a background thread
     */
    private class BackgroundRunTask extends AsyncTask<Runnable, Integer, Void> {
        final Runnable onComplete;

        public BackgroundRunTask(int message, Runnable onComplete) {
            this.onComplete = onComplete;
            // Runs on the caller's thread while the task is constructed, so the dialog exists
            // before onPreExecute posts the delayed show.
            if (progressDialog == null) {
                progressDialog = createProgressDialog();
            }
            progressDialog.setMessage(activity.getText(message));
        }

        private ProgressDialog createProgressDialog() {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        protected void onPreExecute() {
            // Example: a task that ends after 300 ms removes the callback before it fires and no
            // dialog appears; one that takes 2 s shows the dialog at 500 ms.
            handler.postDelayed(showDialogRunnable, 500);
        }

        @Override
        protected Void doInBackground(Runnable... runnables) {
            if (runnables != null) {
                try {
                    for (int i = 0; i < runnables.length; i++) {
                        runnables[i].run();
                    }
                } finally {
                    // In finally so a task that throws still cancels a show that has not fired
                    // yet.
                    handler.removeCallbacks(showDialogRunnable);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask(result);
        }

        protected void finishTask(Void result) {
            // When the activity is finishing, neither the dismiss nor onComplete runs.
            if (!activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }
    }

    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    };

    public void dismissProgress() {
        handler.removeCallbacks(showDialogRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the field makes the next BackgroundRunTask build a fresh dialog.
        progressDialog = null;
    }
}
