/*
 * Builds Weibo messages from a ShareInfo and sends them with the Weibo share SDK. Text goes out at
 * once; image, audio, video and webpage shares first produce an image object or bitmap with
 * RxJava, wrap it in a WeiboMultiMessage and call sendMessage. sendMessage checks the Weibo
 * client, sends the request, and on trouble either shows an error and finishes the activity
 * through showErrorAndFinish or shows a toast and invokes the callback. setShareInfo has to be
 * called before any share method, and the response is read through handleIntent.
 */
package com.talrelia.ckshare.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrelia.ckshare.BitmapUtils;
import com.talrelia.ckshare.ShareImageLoader;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.ShareObserver;
import com.talrelia.ckshare.ShareUtils;
import com.talrelia.ckshare.b.ShareBroadcaster;
import com.talrelia.ckshare.c.ActionCallback;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SinaShareSender implements SinaShareController {
    /**
     * 缩略图的最大字节数及宽高
     */
    private static final long THUMB_MAX_BYTES = 32 * 1024;
    /**
     * 32 * 1024 is 32768 bytes; with the 150 by 150 size these limit the thumbnail loaded for
     * audio, video and webpage shares.
     */
    private static final int THUMB_WIDTH = 150;
    private static final int THUMB_HEIGHT = 150;

    private IWeiboShareAPI weiboApi;
    private Activity activity;
    private ActionCallback callback;
    private ShareInfo shareInfo;

    /**
     * registerApp runs right after the API is created, so it happens before any share request.
     */
    public SinaShareSender(Activity activity, String sinaAppId) {
        this.activity = activity;
        this.weiboApi = WeiboShareSDK.createWeiboAPI(activity, sinaAppId);
        weiboApi.registerApp();
    }

    /**
     * SinaShareWindow calls this with its launching intent and again from onNewIntent; the
     * listener gets any response the SDK finds in that intent.
     */
    public void handleIntent(Intent intent, IWeiboHandler.Response listener) {
        weiboApi.handleWeiboResponse(intent, listener);
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses getContent, not title or desc, and needs no image loading.
     */
    @Override
    public void shareText() {
        TextObject textObject = new TextObject();
        textObject.text = shareInfo.getContent();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        sendMessage(weiboMessage);
    }

    @Override
    public void shareImage() {
        Observable<ImageObject> imageZ;
        // With a local path the ImageObject just carries the path and nothing is decoded; without
        // one the bitmap is loaded on an io thread and stored as image data.
        if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
            // 如果已经传入图片地址，则直接取这个就行
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = shareInfo.getImagePath();
            imageZ = Observable.just(imageObject);
        } else {
            imageZ = ShareImageLoader.loadBitmapObservable(activity, shareInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            return toImageObject((Bitmap) o);
                        }

                        public ImageObject toImageObject(Bitmap bitmap) throws Exception {
                            ImageObject imageObject = new ImageObject();
                            imageObject.setImageData(bitmap);
                            return imageObject;
                        }
                    });
        }

        // subscribeOn main and observeOn io mean onNext and sendMessage run on an io thread, which
        // is why sendMessage moves its toast to the UI thread.
        imageZ.map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return toMessage((ImageObject) o);
            }

            public WeiboMultiMessage toMessage(ImageObject imageObject) throws Exception {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.imageObject = imageObject;
                return weiboMessage;
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new ShareObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        onMessageReady((WeiboMultiMessage) o);
                    }

                    public void onMessageReady(WeiboMultiMessage msg) {
                        sendMessage(msg);
                    }

                    // super.onError runs first, then showErrorAndFinish sends the result broadcast
                    // and closes the activity.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showErrorAndFinish("加载图片失败，请检查参数");
                    }
                });
    }

    @Override
    public void shareAudio() {
        // A load failure reaches both the doOnError broadcaster and onError below, which shows a
        // toast and closes the activity.
        ShareImageLoader.loadScaledBitmapObservable(activity, shareInfo, THUMB_WIDTH, THUMB_HEIGHT, THUMB_MAX_BYTES)
                .doOnError(ShareBroadcaster.errorConsumer(activity, 5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        onBitmapReady((Bitmap) o);
                    }

                    // Each share gets a new GUID; thumbData comes from bitmapToPngBytes. actionUrl
                    // falls back: audioUrl empty and shareUrl set gives the share URL.
                    public void onBitmapReady(Bitmap bitmap) {
                        MusicObject mediaObject = new MusicObject();
                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = shareInfo.getTitle();
                        mediaObject.description = shareInfo.getDesc();
                        mediaObject.thumbData = BitmapUtils.bitmapToPngBytes(bitmap, false);
                        if (!TextUtils.isEmpty(shareInfo.getAudioUrl())) {
                            mediaObject.actionUrl = shareInfo.getAudioUrl();
                        } else {
                            mediaObject.actionUrl = shareInfo.getShareUrl();
                        }
                        mediaObject.dataUrl = "";
                        mediaObject.dataHdUrl = "";
                        mediaObject.duration = 10;
                        mediaObject.defaultText = "音乐推荐";
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        weiboMessage.mediaObject = mediaObject;
                        sendMessage(weiboMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorAndFinish("微博该分享类型必须设置缩略图，加载缩略图失败");
                    }
                });
    }

    @Override
    public void shareVideo() {
        // Same thumbnail limits and error handling as shareAudio; actionUrl is always the share
        // URL.
        ShareImageLoader.loadScaledBitmapObservable(activity, shareInfo, THUMB_WIDTH, THUMB_HEIGHT, THUMB_MAX_BYTES)
                .doOnError(ShareBroadcaster.errorConsumer(activity, 5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        onBitmapReady((Bitmap) o);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        VideoObject mediaObject = new VideoObject();
                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = shareInfo.getTitle();
                        mediaObject.description = shareInfo.getDesc();
                        mediaObject.thumbData = BitmapUtils.bitmapToPngBytes(bitmap, false);
                        mediaObject.actionUrl = shareInfo.getShareUrl();
                        mediaObject.dataUrl = "";
                        mediaObject.dataHdUrl = "";
                        mediaObject.duration = 10;
                        mediaObject.defaultText = "视频推荐";
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        weiboMessage.mediaObject = mediaObject;
                        sendMessage(weiboMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorAndFinish("微博该分享类型必须设置缩略图，加载缩略图失败");
                    }
                });
    }

    /**
     * loadThumbObservable has no doOnError broadcaster, so a failed thumbnail reaches only onError
     * below.
     */
    @Override
    public void shareWebpage() {
        // Webpage
        loadThumbObservable()
                .subscribe(new ShareObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        onBitmapReady((Bitmap) o);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        WebpageObject mediaObject = new WebpageObject();
                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = shareInfo.getTitle();
                        mediaObject.description = shareInfo.getDesc();
                        mediaObject.thumbData = BitmapUtils.bitmapToPngBytes(bitmap, false);
                        mediaObject.actionUrl = shareInfo.getShareUrl();
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        weiboMessage.mediaObject = mediaObject;
                        sendMessage(weiboMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorAndFinish("微博该分享类型必须设置缩略图，加载缩略图失败");
                    }
                });
    }

    /**
     * Returns null when imagePath is empty or decodeScaledFile throws; the exception is only
     * printed.
     */
    private Bitmap loadBitmap(boolean loadThumb) {
        String imagePath = shareInfo.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                return BitmapUtils.decodeScaledFile(shareInfo.getImagePath(), loadThumb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loading runs on an io thread and results arrive on the main thread, so subscribers may touch
     * the UI.
     */
    private Observable<Bitmap> loadThumbObservable() {
        return ShareImageLoader.loadScaledBitmapObservable(activity,
                shareInfo,
                THUMB_WIDTH,
                THUMB_HEIGHT,
                THUMB_MAX_BYTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 调起第三方进行数据分享
     */
    private void sendMessage(WeiboMultiMessage weiboMessage) {
        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 这里应该传递一个String，因此使用System.currentTimeMillis()直接转换
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 客户端可用时发起分享
        if (weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI()) {
            // A false return from sendRequest is handled as a parameter error and ends the
            // activity through showErrorAndFinish.
            boolean action = weiboApi.sendRequest(activity, request);
            if (!action) {
                sendParamError();
            }
        } else {
            // 在主线程提示安装或升级微博客户端
            if (!activity.isFinishing()) {
                // Needed because shareImage calls sendMessage on an io thread; the isFinishing
                // check above skips toast and callback for an activity already closing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请先安装或升级微博客户端!", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                });
            }
        }
    }

    private void sendParamError() {
        showErrorAndFinish("参数错误，分享失败");
    }

    /**
     * The toast always shows, but broadcast and finish happen only while the activity is not
     * finishing, so a second call after finish only shows the toast.
     */
    private void showErrorAndFinish(String message) {
        ShareUtils.showToast(activity, message);
        if (!activity.isFinishing()) {
            ShareBroadcaster.sendShareResult(activity, 5);
            activity.finish();
        }
    }

    /**
     * Types outside 1 to 5, such as the -1 default from SinaShareWindow, do nothing.
     */
    @Override
    public void shareByType(int type) {
        switch (type) {
            case TYPE_TEXT:
                shareText();
                break;
            case TYPE_IMAGE:
                shareImage();
                break;
            case TYPE_AUDIO:
                shareAudio();
                break;
            case TYPE_VIDEO:
                shareVideo();
                break;
            case TYPE_WEBPAGE:
                shareWebpage();
                break;
            default:
                break;
        }
    }
}
