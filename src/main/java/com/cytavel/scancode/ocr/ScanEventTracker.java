/*
 * Static reporters that each build one tracking event in the "platform" category, tag it with
 * "scan-from" = "scancode", add any message fields, and hand it to the tracking manager. OcrHelper
 * calls them to record A/B results, settings, starts, stops, results and failures of the OCR path.
 */
package com.cytavel.scancode.ocr;

import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;

public class ScanEventTracker {

    /**
     *截图失败
     */
    public static void reportPictureFail(String message) {
        // Records a failed frame capture, with the reason text under "msg".
        UbtEvent ubtEvent = new UbtEvent("scan_picturefail", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        ubtEvent.putBusinessInfo("msg",message);
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    /**
     *截图压缩失败
     */
    public static void reportPictureCompressFail() {
        // Sent when a frame could not be turned into a Bitmap, for example when the configured
        // quality is 0.
        UbtEvent ubtEvent = new UbtEvent("scan_picture_compress_fail", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    /**
     * ocr识别结果
     */
    public static void reportOcrResult(String ocrResult,String bikeNo) {
        UbtEvent ubtEvent = new UbtEvent("platform_scan_ocr_result", "platform");
        ubtEvent.putBusinessInfo("ocrresult",ocrResult);
        // The second argument is stored under "bikeNo"; OcrHelper passes the OCR text, or the
        // error text, there.
        ubtEvent.putBusinessInfo("bikeNo",bikeNo);
        ubtEvent.putBusinessInfo("scan-from","scancode");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportOcrException(String message) {
        // Carries the exception text from the OCR SDK call or result handling under "msg".
        UbtEvent ubtEvent = new UbtEvent("scan-ocr-exception", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        ubtEvent.putBusinessInfo("msg",message);
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportOcrEvent(String message) {
        // General OCR log line, such as the loaded delay or compression setting.
        UbtEvent ubtEvent = new UbtEvent("scan-ocr", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        ubtEvent.putBusinessInfo("msg",message);
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportOcrStart() {
        // Sent just before the OCR SDK is started with a captured bitmap.
        UbtEvent ubtEvent = new UbtEvent("platform_scan_ocr_start", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportOcrStop() {
        // Sent after a non-empty OCR result has been handed to the listener.
        UbtEvent ubtEvent = new UbtEvent("platform_scan_ocr_stop", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportAutoScanSuccessAndOcrStop(String message) {
        UbtEvent ubtEvent = new UbtEvent("platform_auto_scan_success_and_ocr_stop", "platform");
        // A fixed prefix is placed before the given message in the "msg" field.
        ubtEvent.putBusinessInfo("msg","scancode：自动扫码完成，之后ocr不执行。"+message);
        ubtEvent.putBusinessInfo("scan-from","scancode");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportExposeOcrAutoScanAll(String message) {
        // Exposure event for the combined OCR and auto-scan flow.
        UbtEvent ubtEvent = new UbtEvent("triggerExpose_ocr_and_autoScan_allAction", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        ubtEvent.putBusinessInfo("scanResult","scanResult");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    public static void reportOcrAbTest(boolean status) {
        UbtEvent ubtEvent = new UbtEvent("platform_scan_ocr_ab", "platform");
        ubtEvent.putBusinessInfo("scan-from","scancode");
        // The flag is stored as the text "true" or "false".
        ubtEvent.putBusinessInfo("status",String.valueOf(status));
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }
}
