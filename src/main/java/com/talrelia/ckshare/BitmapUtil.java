/*
 * Helpers for converting, scaling, measuring and compressing Android bitmaps. File decoding runs
 * in two passes, so a large image is subsampled before its pixels are loaded. The JPEG helpers
 * retry at falling quality until the output fits a byte limit. compressToMaxBytes, and
 * limitBitmapSize when it has to compress, recycle the bitmap they are given.
 */
package com.talrelia.ckshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：略缩图片工具类
 */
public class BitmapUtil {

	private static final String TAG = "CkShareBitmapUtil";

    /**
     * 将bitmap转成png格式的byte
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * bytes to Bitmap
     * @param bytes
     * @return 返回null：非法参数
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder. decodeByteArray also
        // returns null for data it cannot decode.
        if (bytes==null || bytes.length==0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 将Bitmap保存为Png文件
     * @param bitmap
     * @param file
     * @return
     */
    public static boolean saveAsPng(Bitmap bitmap, File file) {
        if (bitmap==null)
            return false;

        FileOutputStream fOut =null;
        try {
            // Any failure while opening or writing returns false. The finally block closes the
            // stream on both paths.
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (null != fOut) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将Bitmap保存为Png文件
     *
     * @param bitmap
     * @param filepath
     * @return
     */
    public static boolean saveAsPng(Bitmap bitmap, String filepath) {
        return saveAsPng(bitmap, new File(filepath));
    }

	/**
	 * 将图片缩小到指定宽高
	 *
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		// Turns target pixel sizes into scale factors. For example, 400x200 with w=100 and h=100
		// gives factors of 0.25 and 0.5, so the aspect ratio is not preserved.
		float bw = w / (float) bitmap.getWidth();
		float bh = h / (float) bitmap.getHeight();
		return scaleBitmap(bitmap, bw, bh);
	}

    /**
     * 将图片缩小到指定宽高
     *
     * @param bitmap
     * @param bw
     * @param bh
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float bw, float bh) {
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postScale(bw, bh); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 获取Bitmap占用的字节数
     *
     * @param bit
     * @return
     */
    public static int getBitmapSize(Bitmap bit) {
        // From API 19 the allocation size is reported, which can be larger than the pixel data
        // when a bitmap reuses a bigger buffer. Older levels fall back to getByteCount, or to
        // rowBytes times height.
        if (Build.VERSION.SDK_INT >= 19) {
            return bit.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= 12) {
            return bit.getByteCount();
        }
        return bit.getRowBytes() * bit.getHeight();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: an image 500 wide and 2000 high with a 1000x1000 request enters this branch
        // because 2000 > 1000. However, min(2.0, 0.5) truncates to 0.
        if (height > reqHeight || width > reqWidth) {
            // Use the smaller of the height and width ratios, truncated to an int.
            inSampleSize = (int) Math.min(height / (float) reqHeight,
                    width / (float) reqWidth);
        }
        // Raises the result to at least 1, so the 0 from that case becomes 1 and no subsampling is
        // applied.
        return Math.max(inSampleSize, 1);
    }

    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and returns no bitmap, so the size is
        // read without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Must be reset before the second pass, or decodeFile would again return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * 压缩图片至指定quality
     * @param filePath
     * @param width
     * @param height
     * @param quality
     * 0-100
     * @return
     */
    public byte[] compressToJpegBytes(String filePath, int width, int height, int quality) {
        // Unlike the surrounding helpers, this is an instance method. The decoded bitmap is
        // recycled after encoding because only the bytes are returned.
        final Bitmap xBitmap = BitmapUtil.decodeSampledBitmap(filePath, width, height);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        xBitmap.recycle();
        Log.i(TAG, "Bitmap compressed success, size: " + bytes.length);
        return bytes;
    }

    /**
     * 压缩图片大小至指定范围
     * @param filePath
     * @param width
     * @param height
     * @param maxSize
     * @return
     */
    public byte[] compressToFitSize(String filePath, int width, int height, int maxSize) {
        final int MAX_QUALITY = 100;
        byte[] bytes = compressToJpegBytes(filePath, width, height, MAX_QUALITY);

        int quality = MAX_QUALITY;
        // Quality halves through 100, 50, 25, 12, 6, 3, 1, 0 and stops at 0. That is at most eight
        // encodes, each one decoding the file again, and the result can still exceed maxSize.
        while (bytes.length > maxSize && quality > 0) {
            quality /= 2;
            bytes = compressToJpegBytes(filePath, width, height, quality);
        }
        return bytes;
    }

    /**
     * 将Bitmap压缩至指定字节maxBytes
     * @param bitmap
     * @param maxBytes
     * @return
     */
    public static byte[] compressToMaxBytes(Bitmap bitmap, long maxBytes) {
        if (bitmap==null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int options = 100;
        // The first pass repeats quality 100, then tries 90 down to 20. The loop ends when options
        // reaches 10, so 20 is the lowest quality tried and the output can still be over maxBytes.
        while ( (out.toByteArray().length > maxBytes) && (options != 10) ) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
            options -= 10;
        }
        try {
            // The input bitmap is recycled here, so the caller must not draw or reuse it after
            // this call.
            bitmap.recycle();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 将Bitmap缩小到指定字节以内
     * @param bitmap
     * @param maxBytes
     * @return
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap, long maxBytes) {
        int size = bitmap.getByteCount();
        // This compares the in-memory byte count, but the fallback only limits the JPEG size. The
        // decoded result can still take more than maxBytes in memory, and on that path the
        // original bitmap is recycled.
        if (size < maxBytes) {
            return bitmap;
        }
        byte[] bytes = compressToMaxBytes(bitmap, maxBytes);
        return bytesToBitmap(bytes);
    }

}
