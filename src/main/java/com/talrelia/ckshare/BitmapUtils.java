/*
 * Static helpers that turn share images into bitmaps and bytes: a Glide load on a worker thread,
 * base64 and file decoding, rescaling against an area limit, and PNG or JPEG encoding. The methods
 * share no state. Callers chain them, for example decoding a bitmap and then passing it to
 * compressToSize or bitmapToPngBytes. The scaling helpers take an area figure and use its square
 * root as the side limit.
 */
package com.talrelia.ckshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;

/**
 * 分享图片的处理工具类
 */
public class BitmapUtils {
    public static int bufferSize = 32 * 1024; // 32kb
    public static int maxFileSize = 2 * 1024 * 1024; //2MB
    public static final int MAX_BYTES = 128 * 1024; // 128kb

    /**
     * 使用 Glide 从网络或资源文件中请求 bitmap
     */
    public static void loadBitmapAsync(final Context context, final String path, final BitmapCallback callback) {
        // An empty path returns at once without calling either callback method, so a caller
        // waiting on the callback gets no answer.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // get() on Glide's future blocks until the 150x150 load ends, so the work runs on a new
        // thread. The callback is called on that thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(context).load(path).asBitmap().into(150, 150).get();
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }).start();
    }

    public static Bitmap decodeBase64Bitmap(String imageBase64) {
        if (TextUtils.isEmpty(imageBase64)) {
            return null;
        }
        try {
            // A data URI such as data:image/png;base64,XXXX keeps only the text after the first
            // comma. A prefix with no comma makes index 1 out of range, and the catch turns that
            // into null.
            if (imageBase64.startsWith("data:")) {
                imageBase64 = imageBase64.split(",")[1];
            }

            // Malformed base64 throws and also yields null. Bytes that are not an image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按较小的缩放倍数采样解码文件，再裁剪为指定尺寸的缩略图
     */
    public static Bitmap decodeThumbnail(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A bounds-only pass reads outWidth and outHeight without allocating pixels, so the sample
        // size is chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int outHeight = options.outHeight;
        int sampleSize;
        int outWidth = options.outWidth;
        // maxWidth and maxHeight must be non-zero because they divide the source size. The smaller
        // of the two integer ratios is used, so the decode stays at least as large as the target
        // on its tighter side. For example, 4000x3000 for 150x150 gives 26 and 20, so the sample
        // size is 20.
        int widthScale = outWidth / maxWidth;
        int heightScale = outHeight / maxHeight;
        if (widthScale >= heightScale) {
            sampleSize = heightScale;
        } else {
            sampleSize = widthScale;
        }
        // A ratio of 0, from a source smaller than the target on one side, falls back to 1, a
        // full-size decode.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        // extractThumbnail center-crops and scales to exactly maxWidth by maxHeight, and the
        // recycle option frees the sampled decode.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }


    public static Bitmap decodeScaledFile(String path, boolean scale) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The side limit is the square root of this area: 800 * 1000 gives about 894 pixels and 32
        // * 1000 gives about 179.
        double TARGET_SIZE_MAGNITUDE = 0;
        if (scale) {
            TARGET_SIZE_MAGNITUDE = 800 * 1000;
        } else {
            TARGET_SIZE_MAGNITUDE = 32 * 1000;
        }

        double targetSize = Math.sqrt(TARGET_SIZE_MAGNITUDE);
        if (bitmap.getWidth() > targetSize || bitmap.getHeight() > targetSize) {
            Matrix matrix = new Matrix();
            // The larger of the two ratios is used, capped at 1 so the image is never enlarged; the
            // shorter side lands on the target (or keeps its size if already below it) and
            // the longer side can stay above it. Example: 2000x1000 against about 894 gives ratio
            // about 0.894, so about 1789x894.
            float ratio = (float) Math.min(1, Math.max(targetSize / bitmap.getWidth(), targetSize / bitmap.getHeight()));
            matrix.postScale(ratio, ratio);

            // createBitmap with filtering makes the scaled copy, which replaces the local
            // reference. The decoded bitmap is not recycled here.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 根据传入 [bitmap] 和目标尺寸 [TARGET_SIZE_MAGNITUDE] 生成压缩后的 [Bitmap]
     *
     * @param TARGET_SIZE_MAGNITUDE 目标尺寸
     * @param bitmap                Bitmap
     * @return 压缩后的 [Bitmap]
     */
    public static Bitmap scaleBitmap(double TARGET_SIZE_MAGNITUDE, Bitmap bitmap) {

        // The argument is in thousands of square pixels: 800 gives sqrt(800000), about 894 pixels,
        // the same as decodeScaledFile with scale true. bitmap must be non-null because its size
        // is read first.
        double targetSize = Math.sqrt(TARGET_SIZE_MAGNITUDE * 1000);
        if (bitmap.getWidth() > targetSize || bitmap.getHeight() > targetSize) {
            Matrix matrix = new Matrix();
            float ratio = (float) Math.min(1, Math.max(targetSize / bitmap.getWidth(), targetSize / bitmap.getHeight()));
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 将 bitmap 转为 png 格式的 bytes 数据
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isRecycle) {
        byte[] bytes = null;
        // Null or recycled input yields an empty array rather than null.
        if (bitmap == null || bitmap.isRecycled()) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not affect the output size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Recycling right after compress works because the encoded bytes are already in the
        // stream. When isRecycle is true, the caller must not use the bitmap afterwards.
        if (isRecycle) {
            bitmap.recycle();
        }
        bytes = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 将 bitmap 转为 png 格式的 byte[]，如果大小超过 [TARGET_SIZE_MAGNITUDE]，则逐步降低质量转为 jpg 返回
     *
     * @param bitmap                原图
     * @param isRecycle             未使用
     * @param TARGET_SIZE_MAGNITUDE 目标转化后 Byte 数组最大长度
     */
    public static byte[] compressToSize(Bitmap bitmap, boolean isRecycle, int TARGET_SIZE_MAGNITUDE) {

        if (bitmap == null) {
            return new byte[0];
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        int options = 100;
        // Only a PNG over the limit enters the loop. Each pass re-encodes as JPEG at the current
        // quality and then lowers it by 10, trying 100, 90, down to 20. When the quality reaches
        // 10 the loop stops, so the result can still exceed TARGET_SIZE_MAGNITUDE.
        while (stream.toByteArray().length > TARGET_SIZE_MAGNITUDE) {
            if (options == 10) {
                break;
            }
            stream.reset(); // 清空输出流中的缓存数据
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
            options = options - 10;
        }

        return stream.toByteArray();
    }

    /**
     * Result hook for the async loaders. In ShareImageLoader, onSuccess can receive null when
     * base64 decoding fails.
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }
}
