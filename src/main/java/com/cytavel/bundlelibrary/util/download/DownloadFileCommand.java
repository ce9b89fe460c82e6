/*
 * Downloads a file from a URL into the public Downloads folder through the system DownloadManager,
 * reports progress and the final result to a DownloadProgressListener, and starts an APK install
 * on success. run enqueues the request and stores downloadId and downloadManager, which the
 * content observer then uses to query progress whenever the downloads provider changes. A
 * separately registered broadcast receiver handles the completion broadcast for the same id and
 * unregisters itself. setListener must be called before run, because the receiver keeps the
 * listener it is given at that moment.
 */
package com.cytavel.bundlelibrary.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.cytavel.bundlelibrary.util.ReceiverUtils;
import com.cytavel.b.network.command.MainCommand;
import com.cytavel.publicbundle.logger.AppLogger;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class DownloadFileCommand extends MainCommand implements DownloadCommand{
    private static final String TAG = "DownloadFileCommandImpl";

    private String title;
    private String description;
    private String fileName;
    private String url;

    /**
     * Set only in run; queryProgress depends on it, so progress queries work only after run.
     */
    private DownloadManager downloadManager;
    private DownloadProgressListener listener;

    /**
     * Zero until run enqueues; both the progress query and the completion receiver filter on this
     * id.
     */
    private long downloadId;
    private DownloadObserver observer;
    public DownloadFileCommand(Context context, String title, String description, String fileName, String url) {
        super(context);
        this.title = title;
        this.description = description;
        this.fileName = fileName;
        this.url = url;
        // The no-argument Handler binds to the calling thread's Looper, so the command must be
        // constructed on a thread that has one; onChange runs on that thread.
        observer = new DownloadObserver(new Handler());
    }

    @Override
    public void run() {
        // A null or empty URL returns before anything is enqueued or registered.
        if(TextUtils.isEmpty(url)) return;

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The MIME type is fixed to the APK type whatever fileName is.
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(title);
        request.setDescription(description);
        // 下载中及下载完成后都在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        try {
            // If enqueue throws, neither the observer nor the receiver is registered and the error
            // is only logged.
            downloadId = downloadManager.enqueue(request);
            registerObserver();
            // The receiver gets the listener as it is now; a later setListener or clearListener
            // does not reach it.
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(downloadId, listener);
            ReceiverUtils.registerReceiverWithPermission(context, receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),"android.permission.ACCESS_DOWNLOAD_MANAGER");
        } catch (Exception e) {
            AppLogger.errorWithTag(TAG, "download file error", e);
        }
    }

    public void setListener(DownloadProgressListener l) {
        this.listener = l;
    }

    /**
     * Clears only this command's field, which stops progress callbacks but leaves the completion
     * receiver's copy in place.
     */
    public void clearListener() {
        if(listener != null){
            this.listener = null;
        }
    }

    private void queryProgress() {
        // The observer fires for changes to other downloads too, so the query is narrowed to this
        // downloadId.
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (null != cursor && cursor.moveToFirst()) {
                int downloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // A total of zero or less, as before the size is known, is skipped, which also
                // avoids dividing by zero.
                if (downloaded >= 0 && total > 0) {

                    float ratio = (float) downloaded / (float) total;
                    // Truncates rather than rounds: 2,500,000 of 10,000,000 bytes gives 0.25 and
                    // 25, and 9,999,999 of 10,000,000 gives 99, not 100.
                    int percentInt = (int) (ratio * 100);
                    if(listener != null) {
                        listener.onProgress(downloaded, total, percentInt);
                    }

                    // Progress observation stops at 100; the completion receiver reports the
                    // outcome.
                    if(percentInt >= 100) {
                        unregisterObserver();
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.errorWithTag(TAG, "queryDownloadProgress error", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    private void registerObserver() {
        try {
            if (null != observer) {
                // notifyForDescendants is true, so a change to any download under this URI, not
                // only this one, triggers onChange.
                context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                        true, observer);
            }
        } catch (Exception e) {
            AppLogger.error("registerDownloadContentObserver error!", e);
        }
    }

    private void unregisterObserver() {
        try {
            if (null != observer) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Exception e) {
            AppLogger.error("unRegisterDownLoadContentObserver error!", e);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * Inner rather than static, so onChange can reach the enclosing command's queryProgress and
     * its state.
     */
    class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryProgress();
        }
    }

    /**
     * Static, so it holds no reference to the command; it keeps its own copies of the id and
     * listener.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        private long downloadId;
        private DownloadProgressListener listener;

        public DownloadCompleteReceiver(long downloadId) {
            this.downloadId = downloadId;
        }

        public DownloadCompleteReceiver(long downloadId, DownloadProgressListener listener) {
            this.downloadId = downloadId;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id extra yields -1, which is then compared like any other id.
            final long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            final String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                handleDownloadComplete(context, reference);
            }
        }
        private void handleDownloadComplete(Context context, Long reference) {
            // 只处理本次提交的下载任务
            if (downloadId != reference) {
                return;
            }
            // Broadcasts for other ids return early and leave the receiver registered; a matching
            // one always ends with unregistering, whatever the status.
            DownloadManager systemDownloadManager = (DownloadManager) (context
                    .getSystemService(Context.DOWNLOAD_SERVICE));

            DownloadManager.Query query = new DownloadManager.Query()
                    .setFilterById(reference);
            Cursor cursor = systemDownloadManager.query(query);
            if (cursor != null) {
                // An empty result counts as a failure; statuses other than successful or failed,
                // e.g. still running, report nothing.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String uriString = cursor
                            .getString(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // The local URI is turned into a file path used for both the listener
                            // and the install step.
                            String localPath = Uri.parse(uriString).getPath();
                            if (listener != null) {
                                listener.onSuccess(new File(localPath));
                            }
                            installApk(context, localPath);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            if (listener != null) {
                                listener.onFailed();
                            }
                            break;
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
                cursor.close();
            }
            // Unregisters after the first matching broadcast, so each receiver handles exactly one
            // completion.
            context.unregisterReceiver(this);
        }

        /**
         * Hands the downloaded file to AndPermission's install request, started right after the
         * listener is told of success.
         */
        private void installApk(Context context, String filePath){
            File file = new File(filePath);
            AndPermission.with(context).install().file(file).onGranted(new Action<File>() {
                @Override
                public void onAction(File file) {
                    onFileReady(file);
                }
                public void onFileReady(File file){

                }
            }).start();
        }
    }

    /**
     * onProgress receives byte counts and a truncated whole percent.
     */
    public interface DownloadProgressListener {
        void onProgress(int downloaded, int total, int percent);

        void onFailed();

        void onSuccess(File file);
    }

}
