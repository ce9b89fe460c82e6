/*
 * Sends OCR tracking events through the HiUbtManager singleton. Each method builds a new UbtEvent
 * with a fixed event name and "oho" as its second argument, fills business-info fields, and tracks
 * it at once. There are three events: an OCR call result, a pre-check before OCR, and a
 * performance record. No state is shared between calls; currentTime supplies the local timestamp
 * for the first two.
 */
package com.hb.ride.ocr.b;

import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 *
 * OCR 日志上报
 *
 */
public class OcrLogReporter {

    /**
     * ocr 调用日志上报
     *
     * @param duration        耗时
     * @param result          结果
     * @param noText          noText
     * @param scanId          scanId
     * @param path            path
     * @param yuvCount        yuvCount
     * @param visionVisionTxt Vision 结果
     * @param ocrTaskId       ocrTaskId
     * @param bp              bp
     */
    public static void reportOcrCalled(long duration, boolean result, String noText, String scanId, String path,
                                int yuvCount, String visionVisionTxt, String ocrTaskId, HashMap<String, String> bp) {
        // The timestamp is taken when the report is made, not when the OCR started.
        String callTime = currentTime();
        UbtEvent ubtEvent = new UbtEvent("ocr_called_log", "oho");
        ubtEvent.putBusinessInfo("ocrOriginalText", visionVisionTxt);
        ubtEvent.putBusinessInfo("scanId", scanId);
        // Here preCheckCount is sent as an int, while reportPreCheck sends the same key as a
        // string.
        ubtEvent.putBusinessInfo("preCheckCount", yuvCount);
        // Numbers and booleans are turned into text by joining them with an empty string.
        ubtEvent.putBusinessInfo("ocrDuration", duration + "");
        // bikeShowNo, callSource and bikeType are always sent as empty strings by this method.
        ubtEvent.putBusinessInfo("bikeShowNo", "");
        ubtEvent.putBusinessInfo("ocrResult", result + "");
        ubtEvent.putBusinessInfo("photoUrl", path);
        ubtEvent.putBusinessInfo("callTime", callTime);
        ubtEvent.putBusinessInfo("callSource", "");
        ubtEvent.putBusinessInfo("bikeType", "");
        // The recognised number text, noText, is reported under the key bikeNo.
        ubtEvent.putBusinessInfo("bikeNo", noText);
        ubtEvent.putBusinessInfo("ocrTaskId", ocrTaskId);
        ubtEvent.putBusinessInfo("onlineApiType", 2);
        // Caller-supplied extra pairs are added after the fixed fields; a null or empty map adds
        // nothing.
        if (bp != null && bp.size() > 0) {
            ubtEvent.putAllBusinessInfo(bp);
        }
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    /**
     * 前置扫码上报
     *
     * @param bikesCount bikesCount
     * @param hasCode    hasCode
     * @param scanId     scanId
     * @param ocrTaskId  ocrTaskId
     * @param msg        msg
     * @param photoUrl   photoUrl
     */
    public static void reportPreCheck(int bikesCount, boolean hasCode, String scanId, String ocrTaskId, int msg, String photoUrl) {
        String preCheckTime = currentTime();
        UbtEvent ubtEvent = new UbtEvent("ocr_pre_check_log", "oho");
        // bikesCount and hasCode are sent as strings, for example 3 becomes "3" and true becomes
        // "true".
        ubtEvent.putBusinessInfo("preCheckCount", bikesCount + "");
        ubtEvent.putBusinessInfo("photoUrl", photoUrl);
        ubtEvent.putBusinessInfo("includeQrcode", hasCode + "");
        ubtEvent.putBusinessInfo("preCheckTime", preCheckTime + "");
        ubtEvent.putBusinessInfo("scanId", scanId);
        ubtEvent.putBusinessInfo("ocrTaskId", ocrTaskId);
        // The numeric msg code is sent as text under errorMsg.
        ubtEvent.putBusinessInfo("errorMsg", msg + "");
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }

    /**
     * OCR性能
     *
     * @param step1      step1
     * @param step2      step2
     * @param ocrResult  ocrResult
     * @param ocrTaskId  ocrTaskId
     */
    public static void reportPerformance(int step1, int step2, String ocrResult, String ocrTaskId) {
        // Unlike the other two reports, this event carries no timestamp, and the step values stay
        // ints.
        UbtEvent ubtEvent = new UbtEvent("apm_hb_ride_ocr_performance", "oho");
        ubtEvent.putBusinessInfo("enter_pre_check", step1);
        ubtEvent.putBusinessInfo("pre_download_so", step2);
        ubtEvent.putBusinessInfo("ocr_state", ocrResult);
        ubtEvent.putBusinessInfo("ocrTaskId", ocrTaskId);
        HiUbtManager.getInstance().trackEvent(ubtEvent);
    }
    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe. The
     * result is local wall-clock time to the second, with digits in the default locale.
     */
    public static String currentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }
}
