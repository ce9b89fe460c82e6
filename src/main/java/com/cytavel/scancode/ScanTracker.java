/*
 * Times one scan in four stages (start, load end, parse end, scan end) and sends the durations as
 * one analytics event. Each mark records only its first call, and only after the previous stage
 * has been recorded, so stages can't be out of order. Marking the scan end sends the report.
 * Alongside the timings, processPath builds a breadcrumb string of steps that is sent with the
 * event.
 */
package com.cytavel.scancode;

import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;

public class ScanTracker {

    public static String platformTag  = "platform";
    public static String scanDurationEvent  = "scan.duration";
    public static String resumeEvent  = "resume";
    public static String pauseEvent  = "pause";
    public static String permissionEvent  = "permission";
    public static String initCameraEvent  = "initCamera";
    public static String cameraSetParamEvent  = "cameraSetParam";
    public static String cameraCloseEvent  = "cameraClose";
    public static String cameraPreviewEvent  = "cameraPreview";
    public static String cameraStopPreviewEvent  = "cameraStopPreview";
    public static String openDriverSuccessEvent  = "openDriverSuccess";
    public static String noSurfaceEvent  = "noSurface";
    public static String surfaceCreatedEvent  = "SurfaceCreated";
    public static String surfaceDestroyEvent  = "SurfaceDestroy";
    public static String permissionAllowedEvent  = "permissionAllowed";
    public static String permissionDeniedEvent  = "permissionDenied";
    public static String restartScanEvent = "restartScan";
    public static String previewFrameEvent = "previewFrame";
    public static String returnScanResultEvent = "return_scan_result";

    private long startTime = 0;
    // 加载图片所花费时间
    private long loadEndTime = 0;
    // 扫描成功后解析耗时
    private long parseEndTime = 0;
    // 扫描耗时
    private long decodeSpeed = 0;
    private long scanEndTime = 0;
    private String from = "";
    private String processPath = "notInit";

    public ScanTracker() {
    }

    public ScanTracker setFrom(String from) {
        this.from = from;
        return this;
    }

    /**
     * Only the first call counts; nothing resets startTime, so a reused tracker keeps its first
     * start.
     */
    public void markStart() {
        if (startTime > 0) {
            return;
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Ignored until markStart has run, which keeps load_during from being measured against zero.
     */
    public void markLoadEnd() {
        if (loadEndTime > 0) {
            return;
        }
        if (startTime > 0) {
            loadEndTime = System.currentTimeMillis();
        }
    }

    /**
     * The argument is unboxed into a long, so it must be non-null whenever the load end is already
     * set.
     */
    public void markParseEnd(Long decodeSpeed) {
        if (parseEndTime > 0) {
            return;
        }
        if (loadEndTime > 0) {
            this.decodeSpeed = decodeSpeed;
            parseEndTime = System.currentTimeMillis();
        }
    }

    /**
     * The report is sent only here, once the parse stage is recorded; because of the guard above,
     * this path sends it at most once.
     */
    public void markScanEnd() {
        if (scanEndTime > 0) {
            return;
        }
        if (parseEndTime > 0) {
            scanEndTime = System.currentTimeMillis();
            report();
        }
    }

    public void markInitView() {
        // Resets the breadcrumb, discarding any steps appended before.
        processPath = "initView";
    }

    /**
     * Example: from "initView", appendProcessPath("open", "a", "b") gives "initView>open:a:b";
     * with no params only ">open" is added.
     */
    public void appendProcessPath(String name, String... params) {
        StringBuilder pathBuilder = new StringBuilder(processPath);
        pathBuilder.append(">");
        pathBuilder.append(name);
        for (String param : params) {
            pathBuilder.append(":");
            pathBuilder.append(param);
        }
        processPath = pathBuilder.toString();
    }

    /**
     * Stage durations are added only for the stages that were reached. Example: start 1000, load
     * 1300, parse 1500, scan 1600 gives load_during 300, parse_during 200, duration 100, speed 500
     * and total_during 600.
     */
    public void report() {
        CustomUbtEvent event = new CustomUbtEvent(scanDurationEvent, platformTag);
        event.putBusinessInfo("from", from);
        event.putBusinessInfo("startTime", String.valueOf(startTime));
        event.putBusinessInfo("process_path", processPath);
        event.putBusinessInfo("decodeSpeed", String.valueOf(decodeSpeed));
        event.putBusinessInfo("type", "0");
        if (loadEndTime > 0) {
            event.putBusinessInfo("load_during", String.valueOf(loadEndTime - startTime));
        }
        if (parseEndTime > 0) {
            event.putBusinessInfo("parse_during", String.valueOf(parseEndTime - loadEndTime));
        }
        if (scanEndTime > 0) {
            event.putBusinessInfo("duration", String.valueOf(scanEndTime - parseEndTime));
            event.putBusinessInfo("speed", String.valueOf(parseEndTime - startTime));
            event.putBusinessInfo("total_during", String.valueOf(scanEndTime - startTime));
        }
        HiUbtManager.getInstance().trackEvent(event);
    }
}
