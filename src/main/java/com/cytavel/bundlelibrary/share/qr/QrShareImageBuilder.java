/*
 * Builds a share image: generate loads the background from imageInfo through Glide, draws a QR
 * code with the app logo onto a copy of it on an IO thread, and hands the result to ImageCallback
 * on the main thread. Create the builder with a context and info, call setCallback, then call
 * generate. Results go straight to the callback, so it has to be set first. Load failures and
 * composition errors both end in onImageFailed.
 */
package com.cytavel.bundlelibrary.share.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.share.base.model.entity.QrShareImageInfo;
import com.cytavel.bundlelibrary.util.QrCodeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QrShareImageBuilder {
    private Context context;
    private QrShareImageInfo imageInfo;
    /**
     * Receives the finished bitmap or the failure; it is set through setCallback.
     */
    private ImageCallback callback;

    public interface ImageCallback {
        void onImageReady(Bitmap bitmap);
        void onImageFailed(Exception e);
    }

    public QrShareImageBuilder(Context context, QrShareImageInfo imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public QrShareImageBuilder setCallback(ImageCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 此方法用于制作二维码分享图片
     */
    public void generate() {
        DrawableTypeRequest<String> bitmapRequest = Glide.with(context).load(imageInfo.getBgImgUrl());
        RequestListener<String, Bitmap> listener = new RequestListener<String, Bitmap>() {

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Composition runs on Schedulers.io() and delivery on the main thread. Any
                // exception thrown in subscribe, including one from QR generation, arrives in
                // onError.
                Observable.create(new ObservableOnSubscribe<Bitmap>() {

                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        Bitmap iconBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_applogo);
                        Bitmap qrBit = QrCodeUtil.createQrCodeWithLogo(imageInfo.getQrCode(), imageInfo.getQrCodeWidth(), iconBit);
                        // composeImage returns null for a null background. RxJava 2 does not allow
                        // a null onNext and turns it into a NullPointerException sent to onError.
                        Bitmap bitmap = composeImage(resource, qrBit, imageInfo.getQrBitmapLeft(), imageInfo.getQrBitmapTop());
                        emitter.onNext(bitmap);
                        emitter.onComplete();
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bitmap>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bitmap o) {
                                deliverBitmap(o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Throwables that are not Exceptions, such as Errors, reach the
                                // callback as null, so onImageFailed must accept a null argument.
                                if (e instanceof Exception) {
                                    callback.onImageFailed((Exception) e);
                                } else {
                                    callback.onImageFailed(null);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            private void deliverBitmap(Bitmap finalBitmap) {
                                callback.onImageReady(finalBitmap);
                            }
                        });
                // Returning true tells Glide that this listener handled the bitmap, so the
                // request's target is not given it.
                return true;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves load failures to the loader's default handling; the
                // callback is told as well.
                callback.onImageFailed(e);
                return false;
            }
        };

        int width = imageInfo.getBgWidth();
        int height = imageInfo.getBgHeight();
        // Either dimension being 0 makes the load use the original size, so one dimension cannot
        // be set alone.
        if (width == 0 || height == 0){
            // 未指定尺寸时按原图大小加载
            bitmapRequest.asBitmap().listener(listener).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }else{
            bitmapRequest.asBitmap().listener(listener).into(width, height);
        }

    }


    /**
     * 此方法用于合成背景图和二维码图片
     *
     * @param left_x 二维码放置在背景图上的x坐标
     * @param top_y  二维码放置在背景图上的y坐标
     */
    private static Bitmap composeImage(Bitmap first, Bitmap second, int left_x, int top_y) {
        // A null background gives a null result. The QR bitmap must be non-null, because its size
        // is read below.
        if (first == null) {
            return null;
        }

        //获取背景图图片宽高
        int width = first.getWidth();
        int height = first.getHeight();

        //获取二维码图片的宽高
        int width1 = second.getWidth();
        int height1 = second.getHeight();

        // The output is ARGB_8888 at the background's size, and any part of the QR code outside it
        // is clipped.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        //在 0，0坐标开始画入bg（背景图）
        cv.drawBitmap(first, 0, 0, null);
        // An offset of 0 or less centres that axis, so 0 cannot place the QR code at an edge. For
        // example, a background 750 wide and a QR code 200 wide with left_x 0 give (750 - 200) / 2
        // = 275, while a top_y of 900 stays 900.
        left_x = left_x <= 0 ? (width - width1) / 2 : left_x;
        top_y = top_y <= 0 ? (height - height1) / 2 : top_y;
        //在 left_x，top_y坐标开始画入二维码
        cv.drawBitmap(second, left_x, top_y, null);
        //保存
        cv.save();
        cv.restore();
        return newBitmap;
    }
}
