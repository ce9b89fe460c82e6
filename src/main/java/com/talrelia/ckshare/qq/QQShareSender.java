/*
 * Sends share requests to QQ or QZone through the Tencent SDK, using the activity, the ShareInfo
 * set before sharing, a listener that receives SDK results and a callback run when a share ends
 * without reaching QQ. shareByType picks a method; image and news shares may first load a bitmap
 * on an io thread, save it locally and continue on the main thread. Image, audio and news shares
 * hand their finished Bundle to shareToQQ or shareToZone, which check for the QQ package and
 * either call the SDK or show a toast and invoke the callback. setShareInfo and setListener must
 * come before sharing, and handleResult must receive activity results so the SDK can reach the
 * listener.
 */
package com.talrelia.ckshare.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrelia.ckshare.ShareImageLoader;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.ShareObserver;
import com.talrelia.ckshare.ShareUtils;
import com.talrelia.ckshare.b.ShareBroadcaster;
import com.talrelia.ckshare.c.ActionCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QQShareSender implements QQShareController {
    /**
     * May stay null; every use checks for null before invoke, so a missing callback only skips
     * that notification.
     */
    private ActionCallback callback;
    private ShareInfo shareInfo;
    private Activity activity;
    private Tencent tencent;
    /**
     * Stays null unless setListener is called; it is handed to every SDK share call and to
     * handleResult.
     */
    private IUiListener listener;

    /**
     * The Tencent instance is created once here from the app id and reused by shareToQQ and
     * shareToZone.
     */
    public QQShareSender(Activity activity, String qqAppId) {
        this.activity = activity;
        this.tencent = Tencent.createInstance(qqAppId, activity);
    }

    @Override
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void shareText(boolean isQZone) {
        notSupported();
    }

    /**
     * The toast tells the user the type is not offered, and invoking the callback lets the host
     * end, so text and video shares never contact QQ.
     */
    public void notSupported() {
        Toast.makeText(activity, "暂未开通该类型分享", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.invoke();
        }
    }

    public void setListener(IUiListener listener) {
        this.listener = listener;
    }

    /**
     * Results with any other request code are ignored, so the listener only hears about the three
     * codes listed here.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            // Only when resultCode is Activity.RESULT_OK (-1) is the data also handed to Tencent.handleResultData.
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, listener);
            }
        }
    }

    @Override
    public void shareImage(boolean isQZone) {
        // Final because the anonymous observer below adds imageLocalUrl to this same Bundle after
        // the load finishes.
        final Bundle params = new Bundle();
        // 分享类型
        params.putInt("req_type", 5);

        // 分享额外选项
        if (isQZone) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }

        // Both QQ and QZone image shares go through shareToQQ; isQZone changes only cflag (1
        // versus 2) and the scene given to the error broadcaster.
        if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
            params.putString("imageLocalUrl", shareInfo.getImagePath());
            // 如果已经有图片路径，直接分享
            shareToQQ(params);

        } else {
            // 如果没有本地路径，这个时候需要加载图片保存到本地
            ShareImageLoader.loadBitmapObservable(activity, shareInfo)
                    .doOnError(ShareBroadcaster.errorConsumer(activity, getScene(isQZone)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ShareObserver(activity) {
                        @Override
                        public void onNext(Object o) {
                            onImageLoaded((Bitmap) o);
                        }

                        // Runs on the main thread because of observeOn; saveShareImage writes the
                        // bitmap and returns the path that stands in for the missing imagePath.
                        public void onImageLoaded(Bitmap result) {
                            String imageLocalUrl = ShareUtils.saveShareImage(activity, result);
                            params.putString("imageLocalUrl", imageLocalUrl);
                            shareToQQ(params);
                        }
                    });
        }
    }

    @Override
    public void shareAudio(boolean isQZone) {
        Bundle params = new Bundle();
        // 分享类型
        params.putInt("req_type", 2);
        // 标题
        params.putString("title", shareInfo.getTitle());
        // 摘要

        params.putString("summary", shareInfo.getDesc());

        // 内容地址

        params.putString("targetUrl", shareInfo.getShareUrl());
        // 图片地址

        params.putString("imageUrl", getImageUrl());
        // 音频地址
        params.putString("audio_url", shareInfo.getAudioUrl());

        // 分享额外选项
        if (isQZone) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }

        // Unlike shareImage, the audio share really branches: QZone goes through shareToZone, QQ
        // through shareToQQ.
        if (isQZone) {
            shareToZone(params);
        } else {
            shareToQQ(params);
        }
    }

    /**
     * Falls through three sources and returns the first that is non-empty; for example imageUrl
     * empty and imagePath "a.png" gives "a.png", and all three empty gives null.
     */
    private String getImageUrl() {
        String imageUrl = shareInfo.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // 优先取imageUrl
            return imageUrl;
        }
        // 本地地址
        String imagePath = shareInfo.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        // 网络地址
        String shareImageUrl = shareInfo.getShareImageUrl();
        if (!TextUtils.isEmpty(shareImageUrl)) {
            return shareImageUrl;
        }
        return null;
    }

    @Override
    public void shareVideo(boolean isQZone) {
        notSupported();
    }

    @Override
    public void shareNews(boolean isQZone) {
        final Bundle params = new Bundle();
        // Computed once so the QZone list below and the branch choice at the end use the same
        // value.
        String imageUrl = getImageUrl();

        // 分享类型
        if (isQZone) {
            params.putInt("req_type", 1);
            // 标题
            params.putString("title", shareInfo.getTitle());
            // 摘要
            params.putString("summary", shareInfo.getDesc());


            params.putString("targetUrl", shareInfo.getShareUrl());

            // An empty list is still stored when there is no image.
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                images.add(imageUrl);
            }
            params.putStringArrayList("imageUrl", images);
        } else {
            // The QQ bundle carries no image field here; an image can only be added after the
            // bitmap load below.
            params.putInt("req_type", 1);
            // 标题
            params.putString("title", shareInfo.getTitle());
            // 摘要
            params.putString("summary", shareInfo.getDesc());
            // 内容地址
            params.putString("targetUrl", shareInfo.getShareUrl());
        }

        // QZone with an image shares at once; QQ always loads a bitmap first; QZone without an
        // image also loads, and on success it goes through shareToQQ because onBitmapReady does
        // not branch.
        if (isQZone && !TextUtils.isEmpty(imageUrl)) {
            // 分享到QZone且有图片地址时直接分享
            ArrayList<String> images = new ArrayList<>(1);
            images.add(imageUrl);
            params.putStringArrayList("imageUrl", images);
            shareToZone(params);
        } else {
            // 否则先加载图片并保存到本地
            ShareImageLoader.loadScaledBitmapObservable(activity,
                    shareInfo,
                    -1, -1, 102400L)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onBitmapReady((Bitmap) o);
                        }

                        // cflag is set only in this callback, so the direct QZone share above and
                        // the failure path below send the bundle without it.
                        public void onBitmapReady(Bitmap bitmap) throws Exception {
                            String imageLocalUrl = ShareUtils.saveShareImage(activity, bitmap);
                            params.putString("imageLocalUrl", imageLocalUrl);

                            if (isQZone) {
                                params.putInt("cflag", 1);
                            } else {
                                params.putInt("cflag", 2);
                            }

                            // 图片已保存，分享到qq
                            shareToQQ(params);
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLoadFailed((Throwable) o);
                        }

                        // On failure the bundle has no imageLocalUrl, and isQZone picks
                        // shareToZone or shareToQQ.
                        public void onLoadFailed(Throwable throwable) throws Exception {
                            // 加载图片失败时仍分享其余数据
                            if (isQZone) {
                                shareToZone(params);
                            } else {
                                shareToQQ(params);
                            }
                        }
                    });
        }
    }

    /**
     * When QQ is missing the listener is never called; only the callback runs, so QQShareWindow
     * finishes without sending a result broadcast.
     */
    private void shareToQQ(Bundle params) {
        final boolean qqInstalled = isQQInstalled();
        if (qqInstalled) {
            tencent.shareToQQ(activity, params, listener);
        } else {
            // 没有qq主动提示安装qq
            showInstallQQTip();
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    /**
     * Same install check and fallback as shareToQQ, but the bundle goes through tencent.shareToQzone.
     */
    private void shareToZone(Bundle params) {
        // 检测qq是否安装
        final boolean qqInstalledZone = isQQInstalled();
        if (qqInstalledZone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            // 没有qq主动提示安装qq
            showInstallQQTip();
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    private void showInstallQQTip() {
        Toast.makeText(activity, "请先安装qq客户端!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the whole installed-package list fetched with flags 0, stopping at the first package
     * name that equals the QQ package; an empty list gives false.
     */
    private boolean isQQInstalled() {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        boolean qqInstalled = false;
        for (int i = 0; i < pinfo.size(); i++) {
            String pkValue = pinfo.get(i).packageName;
            if ("com.tencent.mobileqq".equals(pkValue)) {
                qqInstalled = true;
                break;
            }
        }
        return qqInstalled;
    }

    @Override
    public void shareByType(boolean isQZone, int type) {
        // Any type outside 1 to 5, such as the -1 default QQShareWindow uses, hits default and
        // does nothing: no toast, no callback.
        switch (type) {
            // 文本
            case QQShareController.TYPE_TEXT:
                shareText(isQZone);
                break;

            // 图片
            case QQShareController.TYPE_IMAGE:
                shareImage(isQZone);
                break;

            // 音频
            case QQShareController.TYPE_AUDIO:
                shareAudio(isQZone);

                break;
            // 视频
            case QQShareController.TYPE_VIDEO:
                shareVideo(isQZone);
                break;

            // 资讯
            case QQShareController.TYPE_NEWS:
                shareNews(isQZone);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 4 for QZone and 3 for QQ; shareImage passes it to ShareBroadcaster.errorConsumer
     * when the bitmap load fails.
     */
    public int getScene(boolean isQZone) {
        return isQZone
                ? 4
                : 3;
    }

}
