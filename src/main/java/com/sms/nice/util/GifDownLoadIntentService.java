/*
 * Downloads a plugin zip into a hidden folder on external storage and then installs it through
 * PluginManager, all from a started service. On creation, checkAndStart downloads the zip if it is
 * missing, or installs it if the file exists but the plugin does not. Download progress appears in
 * a status-bar notification that carries a cancel action. Installation runs on a worker thread and
 * reports back to the main-thread handler, which shows a toast on success or starts a new download
 * on failure. The started flag, retryCount and downloadCall are shared across these paths, and
 * stopDownload resets them and stops the service.
 */
package com.sms.nice.util;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.morgoo.droidplugin.pm.PluginManager;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * Service that downloads the gif plugin and installs it.
 * <p>
 * show download progress on status bar
 */
public class GifDownLoadIntentService extends Service implements ServiceConnection {

    /**
     * The smallest rise in whole percent that triggers a new notification update.
     */
    private final int progressStep = 10;
    /**
     * The fallback source URL, used when the preference below is not set.
     */
    private final String downloadUrl = "https://cdn.example/KKSMSGifPlugin.zip";
    // setting that points the download at another server; its default is downloadUrl
    public static final String PREF_KEY_DOWNLOAD_URL = "pref_key_gif_plugin_url";

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * The request in flight. stopDownload sets it to null, and every download callback checks for
     * null so that events arriving after a stop are ignored.
     */
    private RequestCall downloadCall;
    /**
     * The last percentage shown in the notification, reset to 0 at the start of each attempt.
     */
    private int downloadProgress;
    /**
     * The target directory, ending in a slash. setupNotification sets it, and it matches the
     * folder used by getPluginPath.
     */
    private String saveDir;
    /**
     * Counts attempts made through download(), including those started after an install failure.
     * It is compared against maxRetries.
     */
    private int retryCount;
    /**
     * Stops checkAndStart from running twice. stopDownload clears it.
     */
    public boolean started = false;
    private final int maxRetries = 3;

    // Code to post to the handler when the install finished is done.
    private final int messageDone = 1;

    // Handler code for progress messages.
    private final int messageProgress = 2;

    // Code to post to the handler when the install has failed for some reason.
    private final int messageError = 3;

    /**
     * Created on first use and kept, so that later installs reuse the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Built on the thread that creates the service, so installPlugin's worker thread can post its
     * result here and have it handled on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (GifDownLoadIntentService.this == null) {
                return;
            }

            // Progress messages are accepted but do nothing. Only done and error messages reach
            // the completion code below.
            switch (msg.what) {
                case messageProgress:
                    break;
                case messageDone:
                    // A state of 1 from installPackage counts as success. Any other value triggers
                    // a fresh download, subject to the retry limit.
                    switch (msg.arg1) {
                        case 1: {
                            Toast.makeText(MmsApp.getInstance(),
                                    MmsApp.getInstance().getResources().getString(R.string.gif_complete), Toast.LENGTH_LONG)
                                    .show();
                            break;
                        }
                        default:
                            download();
                            hideProgressDialog();
                            return;
                    }
                    break;
                case messageError:
                    download();
                    hideProgressDialog();
                    return;
                default:
                    hideProgressDialog();
                    return;
            }

            // stopDownload cancels the notification, and the lines after it post it again, so the
            // user is left with the completion notice that opens MainActivity when tapped.
            stopDownload();
            if (notificationBuilder != null) {
                Intent detailIntent = new Intent(GifDownLoadIntentService.this, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(GifDownLoadIntentService.this, 0,
                        detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(85287217, notificationBuilder.build());
            }
            hideProgressDialog();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        checkAndStart();
    }

    /**
     * Three outcomes: no file means download; a file with no installed plugin means install; a
     * file with the plugin already installed means nothing is done.
     */
    protected void checkAndStart() {
        DebugLog.warn("onHandleIntent");
        if (!started) {
            started = true;
            if (!isPluginFileReady()) {
                download();
            } else if (!isPluginInstalled()) {
                startPlugin();
            }
        }
    }

    /**
     * The notification objects are built only once, but the cancel receiver is registered again on
     * every call, which means on every download attempt.
     */
    private void setupNotification() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
        }

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(MmsApp.getInstance().getResources().getString(R.string.preparing_gif));
            notificationBuilder.setSmallIcon(R.drawable.ic_ad_download);

            // addAction is used only on API 16 and above, so older devices get no cancel button.
            if (Build.VERSION.SDK_INT >= 16) {
                Intent intent = new Intent();
                intent.setAction("ACTION_KKSMS_GIF_CANCEL");
                PendingIntent cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.addAction(R.drawable.smspopup_cancel,
                        getApplicationContext().getString(R.string.cancel), cancelIntent);
            }
        }

        if (saveDir == null) {
            saveDir = FileUtils.getExternalStoragePath() + ".gif_plugin/";
        }

        // Any failure to register is swallowed, and the download continues without the cancel
        // receiver.
        try {
            getApplicationContext().registerReceiver(cancelReceiver,
                    new IntentFilter("ACTION_KKSMS_GIF_CANCEL"));
        } catch (Exception e) {
        }
    }

    /**
     * Each call is one attempt. Failures and unsuccessful installs call it again, so retryCount
     * limits the whole chain.
     */
    private void download() {

        setupNotification();

        // When this check returns true, the attempt is abandoned and the service stops without
        // counting a retry.
        if (MessageUtils.checkNetworkAndToast(this)) {
            stopDownload();
            return;
        }

        // With maxRetries at 3, calls one to three each start a download, and the fourth call
        // reports failure.
        if (retryCount >= maxRetries) {
            onDownloadFailed();
        } else {
            Toast.makeText(this, MmsApp.getInstance().getResources().getString(R.string.preparing_gif), Toast.LENGTH_SHORT)
                    .show();

            retryCount++;
            downloadProgress = 0;

            updateProgress(downloadProgress);

            // Any earlier or partial zip is deleted so that the callback writes a fresh file.
            File dirFile = new File(saveDir + "KKSMSGifPlugin.zip");
            if (dirFile.exists()) {
                dirFile.delete();
            }

            // The URL is read from the default shared preferences on each attempt, so a changed
            // setting takes effect on the next retry.
            downloadCall = OkHttpUtils.get().url(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(PREF_KEY_DOWNLOAD_URL, downloadUrl)).build();

            downloadCall.execute(new FileCallBack(saveDir, "KKSMSGifPlugin.zip") {

                @Override
                public void onResponse(File response, int id) {
                    handleDownloaded(response, id);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);

                    if (downloadCall == null) {
                        return;
                    }

                    Call call = downloadCall.getCall();

                    if (call == null) {
                        return;
                    }

                    if (!call.isCanceled()) {
                        // The fraction is turned into a whole percent. For example, 0.237 becomes
                        // 23; if 10 was shown last, 23 passes the step of 10 and is shown, and the
                        // next update then needs at least 33.
                        final int intProgress = (int) (progress * 100);
                        if (intProgress >= downloadProgress + progressStep) {
                            downloadProgress = intProgress;
                            updateProgress(downloadProgress);
                        }
                    } else {
                        stopDownload();
                    }
                }

                @Override
                public void onError(Call okCall, Exception e, int id) {
                    if (downloadCall == null) {
                        return;
                    }

                    Call call = downloadCall.getCall();

                    // A cancelled call ends the service. Any other error starts another attempt,
                    // which download() limits through retryCount.
                    if (call != null && call.isCanceled()) {
                        stopDownload();
                    } else {
                        download();
                    }
                }

                public void handleDownloaded(File response, int id) {
                    if (downloadCall == null) {
                        return;
                    }

                    Call call = downloadCall.getCall();

                    if (call != null && call.isCanceled()) {
                        stopDownload();

                    } else {

                        // A null file is ignored, so the notification stays at its last
                        // percentage.
                        if (response != null) {
                            onDownloadComplete();
                        }
                    }
                }
            });
        }

    }

    private void updateProgress(int progress) {

        if (notificationBuilder == null || notificationManager == null) {
            return;
        }

        // The percentage never reads 100; completion is shown by the title change in
        // onDownloadComplete instead.
        if (progress == 100)
            progress = 99;

        notificationBuilder.setContentText(progress + "%");
        notificationManager.notify(85287217, notificationBuilder.build());
    }

    private void onDownloadComplete() {

        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(MmsApp.getInstance().getResources().getString(R.string.gif_complete));
            if (notificationManager != null) {
                notificationManager.notify(85287217, notificationBuilder.build());
            }
        }

        // If PluginManager is not connected yet, this service registers as a connection listener,
        // and onServiceConnected performs the install later.
        if (PluginManager.getInstance().isConnected()) {
            startPlugin();
        } else {
            PluginManager.getInstance().addServiceConnection(this);
        }
    }

    private void startPlugin() {

        boolean installed = isPluginInstalled();
        boolean fileReady = isPluginFileReady();

        // Both conditions are checked again so that repeated triggers, such as a late connection
        // callback, do not reinstall the plugin or try to install a missing file.
        if (!installed && fileReady) {
            installPlugin(getPluginPath()); // 提前安装 gif插件
        }
    }

    /**
     * stopDownload cancels the notification first. It is then posted again with the failure title,
     * and tapping it starts this service again.
     */
    private void onDownloadFailed() {

        stopDownload();
        if (notificationBuilder != null && notificationManager != null) {
            notificationBuilder.setContentTitle(MmsApp.getInstance().getResources().getString(R.string.gif_failed));
            Intent intent = new Intent(GifDownLoadIntentService.this, GifDownLoadIntentService.class);
            PendingIntent pendingIntent = PendingIntent.getService(GifDownLoadIntentService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(85287217, notificationBuilder.build());
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, GifDownLoadIntentService.class);
        context.startService(intent);
    }

    /**
     * A RemoteException from PluginManager is logged and treated as not installed.
     */
    public static boolean isPluginInstalled() {
        boolean installed = false;
        try {
            if (PluginManager.getInstance().getPackageInfo("com.kksms.gif", 0) != null) {
                installed = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return installed;
    }

    public static final String getPluginPath() {
        return FileUtils.getExternalStoragePath() + ".gif_plugin/KKSMSGifPlugin.zip";
    }

    public static boolean isPluginFileReady() {
        File file = new File(getPluginPath());
        return file.exists() && file.canRead();
    }

    /**
     * The dialog is shown on the calling thread while installPackage runs on a new thread. The
     * finally block makes sure exactly one done or error message is sent either way.
     */
    public synchronized void installPlugin(final String path) {

        if (this == null) {
            return;
        }

        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    int state = PluginManager.getInstance().installPackage(path, 0);
                    msg.what = messageDone;
                    msg.arg1 = state;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = messageError;
                } finally {
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        startPlugin();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Receives the broadcast from the notification's cancel action.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopDownload();
        }

    };

    /**
     * All steps share one try block, so an exception in any step skips the steps after it.
     * Unregistering the receiver comes last.
     */
    private void stopDownload() {

        try {
            started = false;

            if (downloadCall != null) {
                downloadCall.cancel();
                downloadCall = null;
            }

            ManageNotification.cancelNotification(getApplicationContext(), 85287217);
            PluginManager.getInstance().removeServiceConnection(this);
            stopSelf();
            getApplicationContext().unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {

        // The dialog is shown only when ComposeMessageActivity.progressEnabled is set. It is built
        // on the application context, and its window type is set before it is first shown.
        if (ComposeMessageActivity.progressEnabled) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MmsApp.getInstance());
                progressDialog.getWindow().setType(2003);
                progressDialog.setMessage(getString(R.string.progress));
            }
            progressDialog.show();
        }

    }

    private void hideProgressDialog() {

        // hide keeps the dialog object, so showProgressDialog can show it again later.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs. Cleanup of the download, the notification and the receiver happens in
        // stopDownload.
        DebugLog.warn("GifDownLoadIntentService onDestroy");
    }
}
