/*
 * Builds WeChat open SDK share messages from a ShareInfo and sends them through an IWXAPI, which
 * the constructor creates and registers with the app id. setShareInfo must be called before any
 * share method, because each method reads the stored ShareInfo when invoked. Text is sent at once;
 * image, music, webpage, video and mini program messages first load image data on Schedulers.io()
 * through ShareImageLoader and continue on the main thread. Every message ends in sendMessage,
 * which checks that the client is installed, sends the request and broadcasts a failure through
 * ShareBroadcaster when sending is refused.
 */
package com.talrelia.ckshare.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrelia.ckshare.BitmapUtil;
import com.talrelia.ckshare.ShareImageLoader;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.ShareObserver;
import com.talrelia.ckshare.b.ShareBroadcaster;
import com.talrelia.ckshare.exception.ShareEntityPrepareFailed;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WeChatSharer implements ShareHandler {

    /**
     * Created once per instance; the installed check and every send go through it.
     */
    private IWXAPI wxApi;
    private Context context;
    /**
     * Width used for the mini program image in shareMiniProgram, where the height is passed as -1.
     */
    private static final int MINI_WIDTH = 600;
    private static final int MINI_HEIGHT = 600;
    private static final int IMAGE_MAX_BYTES = 10 * 1024 * 1024; //图片大小不能超过10MB
    /**
     * Byte cap for the mini program image stored in thumbData: 128 KB, which is 131072 bytes.
     */
    private static final int MINI_THUMB_MAX_BYTES = 128 * 1024;
    /**
     * Byte cap for ordinary thumbnails: 32 KB, which is 32768 bytes. It is used by the image,
     * music, webpage and video shares.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int IMAGE_WIDTH = 200; //图片的缩略图宽
    private static final int IMAGE_HEIGHT = 200;//图片的缩略图高

    /**
     * registerApp runs here, so building a sharer registers the app id before any share call is
     * made.
     */
    public WeChatSharer(Context context, String appId) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }

    /**
     * Null until setShareInfo is called, and every share method dereferences it.
     */
    private ShareInfo shareInfo;

    @Override
    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
    }

    @Override
    public void shareByType(boolean isTimeline, int shareType) {
        // Codes 1 to 6 map, in order, to text, image, music, webpage, video and mini program. Any
        // other value is ignored without a broadcast, so the caller never receives a result.
        switch (shareType) {
            case TYPE_ONE:
                shareText(isTimeline);
                break;
            case TYPE_TWO:
                shareImage(isTimeline);
                break;
            case TYPE_THREE:
                shareMusic(isTimeline);
                break;
            case TYPE_FOUR:
                shareWebpage(isTimeline);
                break;
            case TYPE_FIVE:
                shareVideo(isTimeline);
                break;
            case TYPE_SIX:
                shareMiniProgram(isTimeline);
                break;
            default:
                break;
        }
    }

    @Override
    public void shareText(boolean isTimeline) {

        WXTextObject textObject = new WXTextObject();
        // The text comes from getContent and the description from getDesc; no title is set for
        // text messages.
        textObject.text = shareInfo.getContent();

        // The text object is passed to the constructor and then also assigned to mediaObject.
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.mediaObject = textObject;
        msg.description = shareInfo.getDesc();

        sendMessage(isTimeline, msg);
    }

    @Override
    public void shareImage(boolean isTimeline) {
        // The bitmap is loaded and the message built on the Schedulers.io() scheduler, and the result is
        // delivered on the main-thread scheduler.
        ShareImageLoader.loadBitmapObservable(context, shareInfo)
                .map(new Function<Bitmap, WXMediaMessage>() {
                    @Override
                    public WXMediaMessage apply(Bitmap bitmap) throws Exception {
                        // A null bitmap becomes ShareEntityPrepareFailed so that it reaches
                        // onError, which reports a failure instead of sending an empty message.
                        if (bitmap == null) {
                            throw new ShareEntityPrepareFailed("无法加载到合适的图片资源");
                        }
                        // Both parts come from the same loaded bitmap. The full image is capped at
                        // IMAGE_MAX_BYTES, while the thumbnail is scaled to 200 by 200 and
                        // compressed to at most 32 KB.
                        WXImageObject imageObject = new WXImageObject(BitmapUtil.limitBitmapSize(bitmap, IMAGE_MAX_BYTES));
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;
                        msg.thumbData = BitmapUtil.compressToMaxBytes(BitmapUtil.scaleBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT), THUMB_MAX_BYTES);
                        return msg;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareObserver(context) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((WXMediaMessage) o);
                    }

                    public void handleResult(WXMediaMessage msg) {
                        sendMessage(isTimeline, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ShareObserver's own handling runs first. The broadcast then carries
                        // CODE_FAILED with the value from toWxScene: 2 for the timeline, 1
                        // otherwise.
                        super.onError(e);
                        ShareBroadcaster.sendShareResult(WeChatSharer.this.context, toWxScene(isTimeline));
                    }

                    @Override
                    public void onComplete() {
                    }

                    // The Disposable is not kept, so this load cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    @Override
    public void shareMusic(boolean isTimeline) {
        WXMusicObject musicObject = new WXMusicObject();
        // The music link comes from getAudioUrl, not from getShareUrl.
        musicObject.musicUrl = shareInfo.getAudioUrl();
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = musicObject;
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getDesc();
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WXMediaMessage>() {
                    @Override
                    public void accept(WXMediaMessage msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(WXMediaMessage msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // Unlike shareImage, a failed thumbnail load does not stop the share. The
                    // prebuilt msg is still sent, lacking the thumbnail that attachThumb would
                    // have set, and no failure is broadcast.
                    public void handleError(Throwable e) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareWebpage(boolean isTimeline) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The webpage link comes from getShareUrl.
        webpageObject.webpageUrl = shareInfo.getShareUrl();
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObject;
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getDesc();
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WXMediaMessage>() {
                    @Override
                    public void accept(WXMediaMessage msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(WXMediaMessage msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        // Same fallback as shareMusic: on a thumbnail error the message is sent
                        // without a thumbnail.
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareVideo(boolean isTimeline) {
        WXVideoObject videoObject = new WXVideoObject();
        // The video URL also comes from getShareUrl, the same field the webpage share uses.
        videoObject.videoUrl = shareInfo.getShareUrl();
        final WXMediaMessage msg = new WXMediaMessage(videoObject);
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getDesc();
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WXMediaMessage>() {
                    @Override
                    public void accept(WXMediaMessage msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(WXMediaMessage msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        // Same fallback as shareMusic: on a thumbnail error the message is sent
                        // without a thumbnail.
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareMiniProgram(boolean isTimeline) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = shareInfo.getShareUrl();
        miniProgramObject.userName = shareInfo.getMiniProgramUserName();
        miniProgramObject.path = shareInfo.getMiniProgramPath();
        // Every mini program field is copied straight from ShareInfo, and webpageUrl also comes
        // from getShareUrl.
        miniProgramObject.miniprogramType = shareInfo.getMiniProgramType();

        final WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getDesc();
        // The mini program image goes into thumbData at width 600, height -1, capped at 128 KB.
        // The other thumbnail types instead use a 200 by 200 bitmap capped at 32 KB.
        attachImage(msg, shareInfo, MINI_WIDTH, -1, MINI_THUMB_MAX_BYTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WXMediaMessage>() {
                    @Override
                    public void accept(WXMediaMessage msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(WXMediaMessage msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        // If the image cannot be prepared, the message is still sent, without
                        // thumbData.
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    private void sendMessage(boolean isTimeline, WXMediaMessage req) {
        // When the client is missing, a toast is posted to the main looper, which works from any
        // calling thread. The method then returns without broadcasting any result.
        if (!wxApi.isWXAppInstalled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请先安装微信客户端!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The transaction id is "ckshare" plus the current time in milliseconds, so two sends in
        // the same millisecond get the same id.
        request.transaction = "ckshare" + System.currentTimeMillis();
        request.message = req;
        // The scene sent is 1 for the timeline and 0 otherwise. This differs from toWxScene, which
        // yields 2 and 1 for the shareType in broadcasts.
        request.scene = isTimeline ? 1 : 0;
        // Only a false return from sendReq is reported here, as CODE_FAILED. A true return
        // broadcasts nothing from this class.
        if (!wxApi.sendReq(request)) {
            ShareBroadcaster.sendShareResult(context, toWxScene(isTimeline));
        }
    }

    /**
     * Loads compressed bytes within limit and stores them in msg.thumbData, changing the message passed
     * in.
     */
    private Observable<WXMediaMessage> attachImage(final WXMediaMessage msg, ShareInfo entity, final int width, final int height, final long limit) {
        // The map runs on whatever scheduler the caller subscribes on, which is Schedulers.io() in
        // shareMiniProgram.
        return ShareImageLoader.loadCompressedBytesObservable(context, entity, width, height, limit)
                .map(new Function<byte[], WXMediaMessage>() {
                    @Override
                    public WXMediaMessage apply(byte[] bytes) throws Exception {
                        return setBytes(bytes);
                    }

                    public WXMediaMessage setBytes(byte[] bytes) throws Exception {
                        msg.thumbData = bytes;
                        return msg;
                    }
                });
    }

    /**
     * Thumbnails are always requested at 200 by 200; the bitmap is attached through msg.setThumbImage.
     */
    private Observable<WXMediaMessage> attachThumb(final WXMediaMessage msg, ShareInfo entity, final long limit) {
        return ShareImageLoader.loadScaledBitmapObservable(context, entity, IMAGE_WIDTH, IMAGE_HEIGHT, limit)
                .map(new Function<Bitmap, WXMediaMessage>() {
                    @Override
                    public WXMediaMessage apply(Bitmap bitmap) throws Exception {
                        return setBitmap(bitmap);
                    }

                    public WXMediaMessage setBitmap(Bitmap bitmap) throws Exception {
                        msg.setThumbImage(bitmap);
                        return msg;
                    }
                });
    }

    /**
     * Maps the timeline flag to the shareType sent in failure broadcasts: true gives 2, false
     * gives 1.
     */
    private int toWxScene(boolean isTimeline) {
        return isTimeline ? 2 : 1;
    }
}
