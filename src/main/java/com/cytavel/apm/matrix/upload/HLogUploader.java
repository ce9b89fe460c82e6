/*
 * Moves stored log bundles to the server. upload first rejects the offline and slow-network cases
 * through the callback, then asks HLog for all pending bundles. Each bundle's byte records are
 * parsed as LoggerModel messages, packed into one DataRequest and posted through APMPostManager. A
 * CountDownLatch holds the retrieval callback until every bundle has been counted down; the
 * isUploading flag is then cleared and onSuccess fires. A bundle is deleted only when it held no
 * logs or the server answered with code 200, so any other bundle stays for a later run.
 */
package com.cytavel.apm.matrix.upload;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.cytavel.apm.matrix.util.NetworkUtil;
import com.cytavel.apm.proto.RootModel;
import com.cytavel.hlog.HLog;
import com.cytavel.hlog.LogBundle;
import com.cytavel.hlog.OnLogsRetrievedListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HLogUploader {

    /**
     * Set while a retrieval pass is running; every path out of onLogsRetrieved clears it again.
     */
    private AtomicBoolean isUploading = new AtomicBoolean(false);

    private Handler handler;
    private Application app;
    private String envTag;
    private String channelId;
    private String userGuid;

    private static final String TAG = "HLogUploader";

    public HLogUploader(Application app, String guid, String envTag, String channelId) {
        this.app = app;
        handler = new Handler(Looper.getMainLooper());
        this.envTag = envTag;
        this.channelId = channelId;
        this.userGuid = guid;
    }

    /**
     * The delayed task runs on the main looper, so the network checks in upload run on the main
     * thread too.
     */
    public void uploadDelayed(long delayMillis, final Callback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upload(callback);
            }
        }, delayMillis);
    }

    /**
     * 上传普通Log
     * 应该只能处理没有upLoad的数据，并且不支持多线程并发上传
     */
    public void upload(final Callback callback) {
        if (!NetworkUtil.isNetworkConnected(this.app)) {
            if (callback != null) {
                callback.onError(new Throwable("network is disconnected"));
            }

            return;
        }

        String networkName = NetworkUtil.getNetWorkTypeString(this.app);
        if (networkName.equalsIgnoreCase("wap") || networkName.equalsIgnoreCase("2G")) {
            if (callback != null) {
                callback.onError(new Throwable("slow mobile network do not upload log files"));
            }
            return;
        }

        // A call made while a pass is running returns without invoking callback at all.
        if (isUploading.get()) {
            return;
        }

        isUploading.getAndSet(true);

        HLog.retrieveLogs(new OnLogsRetrievedListener() {
            @Override
            public void onLogsRetrieved(final List<LogBundle> logGroups) {
                final int groupCount = logGroups.size();

                if (groupCount == 0) {
                    isUploading.getAndSet(false);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }

                final CountDownLatch latch = new CountDownLatch(groupCount);

                for (int i = 0; i < groupCount; i++) {
                    final LogBundle bundle = logGroups.get(i);

                    List<byte[]> logs = bundle.getLogs();
                    // A bundle with no records is deleted at once and counted down, since there is
                    // nothing to send.
                    if (logs == null || logs.size() == 0) {
                        latch.countDown();
                        bundle.delete();
                        continue;
                    }

                    RootModel.DataRequest.Builder requestBuilder = RootModel.DataRequest.newBuilder();
                    for (byte[] log : logs) {
                        try {
                            RootModel.LoggerModel model = RootModel.LoggerModel.parseFrom(log);
                            requestBuilder.addData(model);
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }

                    }

                    final RootModel.DataRequest req = requestBuilder.build();
                    // If no record parsed, the latch still counts down but the bundle is kept.
                    // This also keeps an empty body away from uploadHlog, which would then never
                    // call back and would leave the latch waiting.
                    if (req.getDataList().isEmpty()) {
                        latch.countDown();
                        continue;
                    }

                    APMPostManager.uploadHlog(req.toByteArray(), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            latch.countDown();
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                // Starts at 500 so that a body which is not JSON, or which lacks
                                // an integer "code", leaves the bundle in place.
                                int rspCode = 500;
                                String responseJson = response.body().string();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseJson);
                                    rspCode = jsonObject.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (rspCode == 200) {
                                    for (RootModel.LoggerModel data : req.getDataList()) {
                                    }

                                    bundle.delete();
                                }
                            }
                        }
                    });
                }

                try {
                    // Blocks the thread that delivered the bundles until each bundle has failed,
                    // been answered or been skipped. For example, with three bundles (one empty,
                    // one unparseable and one posted), two counts drop at once and the last one
                    // drops on the HTTP callback.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                isUploading.getAndSet(false);
                // onSuccess reports that the pass finished, not that every bundle was accepted.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Receives the outcome of upload; onError is used only by the network checks that run before
     * retrieval.
     */
    public interface Callback {
        void onSuccess();

        void onError(Throwable error);
    }
}
