/*
 * Turns the image fields of a ShareInfo into a Bitmap in three ways: a callback fed from a new
 * thread, a blocking call, and an RxJava Observable that loads on the io scheduler. Each path
 * tries sources in a fixed order and stops at the first one present, falling back to a Glide load
 * of the location picked by resolveImageSource. The scaled and compressed Observables map the
 * loaded bitmap down against a byte limit. shrinkOversizedImages drops image fields over 40 KB
 * from a shadowClone of a ShareInfo, first saving an oversized base64 image to a cache file.
 */
package com.talrelia.ckshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.talrelia.ckshare.exception.NotFoundLegalImageFiled;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ShareImageLoader {
    /**
     * 将一个 shareInfo 的图片信息，异步转换为一个 Bitmap,转换结束后，将图片交付给 callback 处理
     *
     * @param context  {@link Context}
     * @param shareInfo {@link ShareInfo}
     */
    public static void loadBitmapAsync(final Context context, final ShareInfo shareInfo, final BitmapUtils.BitmapCallback callback) {
        // callback is called without a null check here and in both failure paths below, so it must
        // be non-null. This failure is reported on the calling thread.
        if (shareInfo == null) {
            callback.onFailure();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order is resource id, base64, file path, then Glide, and unlike loadBitmap
                // the in-memory bitmap field is not checked. Resource, file and Glide results are
                // 150x150, while the base64 result keeps its decoded size and can be null.
                try {
                    int imageResId = shareInfo.getImageResId();
                    if (imageResId != -1) {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
                        // The recycle option frees the full-size decode once the center-cropped
                        // 150x150 copy exists.
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                        return;
                    }

                    String imageBase64 = shareInfo.getImageBase64();
                    if (!TextUtils.isEmpty(imageBase64)) {
                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageBase64);
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                        return;
                    }

                    String imagePath = shareInfo.getImagePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        Bitmap bitmap = BitmapUtils.decodeThumbnail(imagePath, 150, 150);
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                        return;
                    }

                    // imagePath was handled above, so here this resolves to the share URL or else
                    // the image URL.
                    String imagePathInOrder = resolveImageSource(shareInfo);
                    if (!TextUtils.isEmpty(imagePathInOrder)) {
                        Bitmap bitmap = Glide.with(context).load(imagePathInOrder).asBitmap().into(150, 150).get();
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                        return;
                    }

                    callback.onFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }).start();
    }

    /**
     * 将一个 shareInfo 的图片信息，同步转换为一个 Bitmap 并返回
     * 如果是在主线程中执行此方法，当处理大图片时，可能造成 ANR
     *
     * @param context  {@link Context}
     * @param shareInfo {@link ShareInfo}
     */
    public static Bitmap loadBitmap(Context context, final ShareInfo shareInfo) throws Exception {
        // The order is in-memory bitmap, resource id, base64, then Glide, and results are not
        // resized. The last branch blocks on get(), and its exceptions propagate to the caller.
        Bitmap bitmap = null;
        if (shareInfo.getShareImageBtmp() != null) {
            bitmap = shareInfo.getShareImageBtmp();
        } else {
            final int imageResId = shareInfo.getImageResId();
            if (imageResId != -1) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
            } else {
                String imageBase64 = shareInfo.getImageBase64();
                if (!TextUtils.isEmpty(imageBase64)) {
                    bitmap = BitmapUtils.decodeBase64Bitmap(imageBase64);
                } else {
                    String image = resolveImageSource(shareInfo);
                    // Integer.MIN_VALUE for both sides asks Glide for the original size rather
                    // than a resized target.
                    bitmap = Glide.with(context).load(image).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                }
            }
        }
        return bitmap;
    }

    public static Observable<Bitmap> loadBitmapObservable(final Context context, final ShareInfo info) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                if (info.getShareImageBtmp() != null) {
                    emitter.onNext(info.getShareImageBtmp());
                    emitter.onComplete();
                    return;
                }
                final int imageResId = info.getImageResId();
                if (imageResId != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                    return;
                }
                String imageBase64 = info.getImageBase64();
                if (!TextUtils.isEmpty(imageBase64)) {
                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageBase64);
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                    return;
                }
                String image = resolveImageSource(info);
                if (!TextUtils.isEmpty(image)) {
                    Bitmap bitmap = Glide.with(context).load(image).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                } else {
                    emitter.onError(new NotFoundLegalImageFiled("未找到合法的图片类型字段"));
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<Bitmap> loadScaledBitmapObservable(final Context context, final ShareInfo info, final int targetWidth, final int targetHeight, final long maxBytes) {
        // A maxBytes of -1 turns off both size checks, so the bitmap passes through unchanged.
        return loadBitmapObservable(context, info).map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap bitmap) throws Exception {
                if (bitmap == null) {
                    return null;
                }
                // When both target sizes are positive, the bitmap is center-cropped exactly to
                // them. With targetHeight -1 the height follows the aspect ratio, so 1200x800 with
                // targetWidth 300 becomes 300x200. Other combinations skip this step.
                if (maxBytes != -1 && BitmapUtil.getBitmapSize(bitmap) > maxBytes) {
                    if (targetWidth > 0 && targetHeight > 0) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight);
                    } else if (targetWidth > 0 && targetHeight == -1) {
                        float widthHeightRatio = bitmap.getHeight() / (bitmap.getWidth() + 0f);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, (int) (targetWidth * widthHeightRatio));
                    }
                }
                // Runs only for bitmaps still over the limit.
                if (maxBytes != -1 && BitmapUtil.getBitmapSize(bitmap) > maxBytes) {
                    // scaleBitmapToByteSize then shrinks it by area instead of by a fixed size.
                    return scaleBitmapToByteSize(bitmap, maxBytes);
                }
                return bitmap;
            }
        });
    }

    public static Observable<byte[]> loadCompressedBytesObservable(final Context context, final ShareInfo info, final int targetWidth, final int targetHeight, final long maxBytes) {
        return loadBitmapObservable(context, info).map(new Function<Bitmap, byte[]>() {
            @Override
            public byte[] apply(Bitmap bitmap) throws Exception {
                if (bitmap == null) {
                    return null;
                }
                // The crop keeps the source aspect ratio at targetWidth, so 1200x800 at 300 gives
                // 300x200. A non-positive targetWidth keeps the size.
                if (maxBytes != -1 && BitmapUtil.getBitmapSize(bitmap) > maxBytes) {
                    if (targetWidth > 0) {
                        float widthHeightRatio = bitmap.getHeight() / (bitmap.getWidth() + 0f);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, (int) (targetWidth * widthHeightRatio));
                    }
                }
                // The byte encoding is left to BitmapUtil.compressToMaxBytes, which also receives
                // a limit of -1 as given.
                return BitmapUtil.compressToMaxBytes(bitmap, maxBytes);
            }
        });
    }

    /**
     * 根据传入 bitmap 和目标尺寸 {@code maxBytes} 生成压缩后的 {@link Bitmap}
     *
     * @param bitmap     Bitmap
     * @param maxBytes 目标尺寸
     * @return 压缩后的 {@link Bitmap}
     */
    private static Bitmap scaleBitmapToByteSize(Bitmap bitmap, double maxBytes) {

        // Dividing each side by the square root of the size ratio divides the pixel count by that
        // ratio. For example, a 2000x1000 bitmap at four times maxBytes uses about 1.414 and,
        // after truncation, becomes 1414x707.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scaleRatio = Math.sqrt(BitmapUtil.getBitmapSize(bitmap) / maxBytes);
        return BitmapUtil.scaleBitmap(bitmap, (int) (width / scaleRatio), (int) (height / scaleRatio));
    }

    /**
     * 根据传入 bitmap 和目标尺寸 {@code targetSize} 生成压缩后的 {@link Bitmap}
     *
     * @param bitmap     Bitmap
     * @param targetSize 目标尺寸
     * @return 压缩后的 {@link Bitmap}
     */
    private static Bitmap scaleBitmapToSize(double targetSize, Bitmap bitmap) {

        // targetSize is in thousands of square pixels, so 32 gives sqrt(32000), about 179 pixels
        // per side. The ratio rule matches BitmapUtils.scaleBitmap.
        double adjustedTargetSize = Math.sqrt(targetSize * 1000);
        if (bitmap.getWidth() > adjustedTargetSize || bitmap.getHeight() > adjustedTargetSize) {
            Matrix matrix = new Matrix();
            float ratio = (float) Math.min(1, Math.max(adjustedTargetSize / bitmap.getWidth(), adjustedTargetSize / bitmap.getHeight()));
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * The priority is local path, then share URL, then image URL; if all are empty, it returns
     * null.
     */
    private static String resolveImageSource(ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
            return shareInfo.getImagePath();
        } else if (!TextUtils.isEmpty(shareInfo.getShareImageUrl())) {
            return shareInfo.getShareImageUrl();
        } else if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
            return shareInfo.getImageUrl();
        }
        return null;
    }

    public static ShareInfo shrinkOversizedImages(Context context, ShareInfo originalShareInfo) {
        // The setters below act on the result of shadowClone, not on originalShareInfo itself.
        ShareInfo shareInfo = originalShareInfo.shadowClone();
        String imageBase64 = shareInfo.getImageBase64();
        // The limit is 40 * 1024 = 40960 bytes of base64 text, and the base64 is dropped either
        // way. It is decoded and saved to a cache file only when no image path is set; a failed
        // save leaves the path null.
        if (imageBase64 != null && imageBase64.getBytes().length > 40 * 1024) {
            shareInfo.setImageBase64(null);
            if (TextUtils.isEmpty(shareInfo.getImagePath())) {
                Bitmap btmp = BitmapUtils.decodeBase64Bitmap(imageBase64);
                String imagePath = ShareUtils.saveShareImage(context, btmp);
                shareInfo.setImagePath(imagePath);
            }

        }

        // Bitmaps over the limit in pixel memory are dropped without saving. For example, 120x100
        // in ARGB_8888 is 48000 bytes and is dropped, while 100x100 is 40000 and stays.
        if (shareInfo.getShareImageBtmp() != null && shareInfo.getShareImageBtmp().getByteCount() > 40 * 1024) {
            shareInfo.setShareImageBtmp(null);
        }

        if (shareInfo.getBitmapEntity() != null && shareInfo.getBitmapEntity().getByteCount() > 40 * 1024) {
            shareInfo.setBitmapEntity(null);
        }
        return shareInfo;
    }
}
