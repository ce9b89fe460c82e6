/*
 * Static helpers for the OCR path. They convert NV21 camera preview bytes to a Bitmap by
 * compressing them to JPEG and decoding that JPEG. They also parse numeric config strings
 * leniently, falling back to 0, and read the OCR fix switch from the config center.
 */
package com.cytavel.scancode.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;

import com.cytavel.configcenterclient.ConfigCenterManager;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class ImageUtils {


    /**
     * 将摄像头预览数据转换为Bitmap
     *
     * @param data      预览帧数据
     * @param previewSize  Camera.Size对象，包含预览尺寸
     * @param quality   压缩质量 (0-100)
     * @return 转换后的Bitmap对象
     */
    public static Bitmap yuvToBitmapWithSize(byte[] data, Camera.Size previewSize, int quality) {
        if (previewSize == null) {
            return null;
        }

        try {
            // Any failure during conversion is swallowed and gives null, the same as a missing
            // size.
            return yuvToBitmap(data, previewSize.width, previewSize.height, quality);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * 核心转换方法 - 将YUV数据转换为Bitmap
     *
     * @param data 预览帧数据
     * @param previewWidth  图像宽度
     * @param previewHeight 图像高度
     * @param quality   压缩质量 (0-100)
     * @return 转换后的Bitmap对象，转换失败返回null
     */
    public static Bitmap yuvToBitmap(byte[] data, int previewWidth, int previewHeight, int quality) {
        // A quality of 0 or below returns null without converting; OcrHelper relies on this when
        // its configured quality fails to parse.
        if (previewWidth <= 0 || previewHeight <= 0 || quality <= 0) {
            return null;
        }
        try {
            // 使用YuvImage将YUV数据转换为JPEG格式
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // 压缩为JPEG格式
            yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), quality, outputStream);

            // 从JPEG数据创建Bitmap
            byte[] jpegData = outputStream.toByteArray();
            // The bitmap is decoded from the JPEG, so a lower quality also lowers the bitmap's
            // detail.
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 安全转换字符串到长整型
     */
    public static long parseLongSafe(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        // Whole numbers parse directly. Decimals fall through to the Double path and are
        // truncated, so "2.5" gives 2, and text that is not a number gives 0.
        if ("0.0".equals(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ex1) {
            try {
                return Double.valueOf(value).longValue();
            } catch (Exception ex2) {
                return 0L;
            }
        }
    }
    public static int parseIntSafe(String str) {
        if (str == null || str.isEmpty()) {
            return 0;
        }
        try {
            // BigDecimal accepts decimals and exponents. intValue drops the fraction, so "50.9"
            // gives 50, and values too large for an int keep only their low 32 bits.
            return new BigDecimal(str).intValue();
        } catch (Exception e) {
            return 0;
        }
    }


    public static boolean isOcrFixSwitchOn() {
        Boolean enabled = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getBoolean("platform_scan_ocr_fix_switch", Boolean.TRUE);
        // A missing or null config value counts as on.
        return enabled != null ? enabled : true;
    }





}
