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
import com.tencent.mm.opensdk.e.d;
import com.tencent.mm.opensdk.e.p;
import com.tencent.mm.opensdk.e.r;
import com.tencent.mm.opensdk.e.s;
import com.tencent.mm.opensdk.e.t;
import com.tencent.mm.opensdk.e.u;
import com.tencent.mm.opensdk.e.w;
import com.tencent.mm.opensdk.e.y;
import com.tencent.mm.opensdk.g.c;
import com.tencent.mm.opensdk.g.f;

import io.reactivex.d.g;
import io.reactivex.d.h;
import io.reactivex.z;

/**
 * ShareHandler that sends content through the WeChat open SDK client. setShareInfo must be called
 * before any share method, since each one reads shareInfo directly.
 */
public class WeChatSharer implements ShareHandler {

    private c wxApi;
    private Context context;
    private static final int MINI_WIDTH = 600;
    private static final int MINI_HEIGHT = 600;
    /**
     * Limits in bytes: 10 MB is 10485760, 128 KB is 131072, 32 KB is 32768.
     */
    private static final int IMAGE_MAX_BYTES = 10 * 1024 * 1024; //图片大小不能超过10MB
    private static final int MINI_THUMB_MAX_BYTES = 128 * 1024;
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int IMAGE_WIDTH = 200; //图片的缩略图宽
    private static final int IMAGE_HEIGHT = 200;//图片的缩略图高

    /**
     * The appId is passed both when the api is created and to the a call on it.
     */
    public WeChatSharer(Context context, String appId) {
        this.context = context;
        wxApi = f.a(context, appId);
        wxApi.a(appId);
    }

    private ShareInfo shareInfo;

    @Override
    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
    }

    @Override
    public void shareByType(boolean isTimeline, int shareType) {
        // Unknown types fall through to default and send nothing, and no result is broadcast.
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

        u textObject = new u();
        textObject.a = shareInfo.getContent();

        // The text object is passed to the constructor and then also assigned to m.
        r msg = new r(textObject);
        msg.m = textObject;
        msg.k = shareInfo.getDesc();

        sendMessage(isTimeline, msg);
    }

    @Override
    public void shareImage(boolean isTimeline) {
        // The bitmap is loaded and the message built on the h.b.b() scheduler, and the result is
        // delivered on the a.b.a_2 scheduler.
        ShareImageLoader.loadBitmapObservable(context, shareInfo)
                .u(new h<Bitmap, r>() {
                    @Override
                    public r apply(Bitmap bitmap) throws Exception {
                        // A null bitmap becomes an error, so onError broadcasts a failure rather
                        // than sending an empty image.
                        if (bitmap == null) {
                            throw new ShareEntityPrepareFailed("无法加载到合适的图片资源");
                        }
                        p imageObject = new p(BitmapUtil.limitBitmapSize(bitmap, IMAGE_MAX_BYTES));
                        r msg = new r();
                        msg.m = imageObject;
                        // The thumbnail is scaled to 200 by 200 and then compressed to fit within
                        // 32768 bytes.
                        msg.l = BitmapUtil.compressToMaxBytes(BitmapUtil.scaleBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT), THUMB_MAX_BYTES);
                        return msg;
                    }
                })
                .c(io.reactivex.h.b.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new ShareObserver(context) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((r) o);
                    }

                    public void handleResult(r msg) {
                        sendMessage(isTimeline, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Failure is reported with the scene number, 2 for timeline and 1
                        // otherwise, in the shareType slot.
                        ShareBroadcaster.sendShareResult(WeChatSharer.this.context, toWxScene(isTimeline));
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.b.c disposable) {
                    }
                });
    }

    @Override
    public void shareMusic(boolean isTimeline) {
        t musicObject = new t();
        musicObject.a = shareInfo.getAudioUrl();
        final r msg = new r();
        msg.m= musicObject;
        msg.j = shareInfo.getTitle();
        msg.k = shareInfo.getDesc();
        // If the thumbnail cannot be loaded, the error handler still sends msg without a
        // thumbnail, so music is shared anyway.
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .a(io.reactivex.h.b.b())
                .c(io.reactivex.a.b.a_2.a())
                .b(new g<r>() {
                    @Override
                    public void accept(r msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(r msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareWebpage(boolean isTimeline) {
        w webpageObject = new w();
        webpageObject.a = shareInfo.getShareUrl();
        final r msg = new r();
        msg.m = webpageObject;
        msg.j = shareInfo.getTitle();
        msg.k = shareInfo.getDesc();
        // As with music, a thumbnail failure still sends the webpage with no thumbnail.
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .a(io.reactivex.h.b.b())
                .c(io.reactivex.a.b.a_2.a())
                .b(new g<r>() {
                    @Override
                    public void accept(r msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(r msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareVideo(boolean isTimeline) {
        y videoObject = new y();
        videoObject.a = shareInfo.getShareUrl();
        final r msg = new r(videoObject);
        msg.j = shareInfo.getTitle();
        msg.k = shareInfo.getDesc();
        // A thumbnail failure still sends the video message without a thumbnail.
        attachThumb(msg, shareInfo, THUMB_MAX_BYTES)
                .a(io.reactivex.h.b.b())
                .c(io.reactivex.a.b.a_2.a())
                .b(new g<r>() {
                    @Override
                    public void accept(r msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(r msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    @Override
    public void shareMiniProgram(boolean isTimeline) {
        s miniProgramObject = new s();
        miniProgramObject.f_3 = shareInfo.getShareUrl();
        miniProgramObject.g = shareInfo.getMiniProgramUserName();
        miniProgramObject.h = shareInfo.getMiniProgramPath();
        miniProgramObject.P = shareInfo.getMiniProgramType();

        final r msg = new r(miniProgramObject);
        msg.j = shareInfo.getTitle();
        msg.k = shareInfo.getDesc();
        // Height -1 is passed with width 600, and the image is capped at 131072 bytes. On failure
        // the message is sent without the image bytes.
        attachImage(msg, shareInfo, MINI_WIDTH, -1, MINI_THUMB_MAX_BYTES)
                .a(io.reactivex.h.b.b())
                .c(io.reactivex.a.b.a_2.a())
                .b(new g<r>() {
                    @Override
                    public void accept(r msg) throws Exception {
                        handleResult(msg);
                    }

                    public void handleResult(r msg) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        sendMessage(isTimeline, msg);
                    }
                });
    }

    /**
     * Shows a toast on the main looper and returns without broadcasting a result when the WeChat
     * client check fails, so listeners get no callback in that case.
     */
    private void sendMessage(boolean isTimeline, r req) {
        if (!wxApi.b()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请先安装微信客户端!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        d.a_2 request = new d.a_2();
        // The transaction id is the prefix plus the current time in milliseconds; two sends in the
        // same millisecond get the same id.
        request.a = "ckshare" + System.currentTimeMillis();
        request.g = req;
        // Scene 1 is used for timeline and 0 otherwise, which differs from the numbers that
        // toWxScene returns.
        request.h = isTimeline ? 1 : 0;
        // Only a rejected send is reported here; a send the client accepts yields no broadcast
        // from this method.
        if (!wxApi.a(request)) {
            ShareBroadcaster.sendShareResult(context, toWxScene(isTimeline));
        }
    }

    /**
     * Loads compressed bytes within limit and stores them in msg.l, changing the message passed
     * in.
     */
    private z<r> attachImage(final r msg, ShareInfo entity, final int width, final int height, final long limit) {
        return ShareImageLoader.loadCompressedBytesObservable(context, entity, width, height, limit)
                .u(new h<byte[], r>() {
                    @Override
                    public r apply(byte[] bytes) throws Exception {
                        return setBytes(bytes);
                    }

                    public r setBytes(byte[] bytes) throws Exception {
                        msg.l = bytes;
                        return msg;
                    }
                });
    }

    /**
     * Thumbnails are always requested at 200 by 200; the bitmap is attached through msg.a.
     */
    private z<r> attachThumb(final r msg, ShareInfo entity, final long limit) {
        return ShareImageLoader.loadScaledBitmapObservable(context, entity, IMAGE_WIDTH, IMAGE_HEIGHT, limit)
                .u(new h<Bitmap, r>() {
                    @Override
                    public r apply(Bitmap bitmap) throws Exception {
                        return setBitmap(bitmap);
                    }

                    public r setBitmap(Bitmap bitmap) throws Exception {
                        msg.a(bitmap);
                        return msg;
                    }
                });
    }

    /**
     * Scene number used in failure broadcasts: 2 for timeline, 1 otherwise.
     */
    private int toWxScene(boolean isTimeline) {
        return isTimeline ? 2 : 1;
    }
}
