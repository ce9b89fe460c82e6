/*
 * Log tag constants: the upload and performance tags extend the base tag, giving "UBTLog_UPLOAD"
 * and "UBTLog_PERFORMANCE".
 */
package com.cytavel.hiubt;

public class LogTags {
    /**
     * 日志 TAG
     */
    public static final String logTag = "UBTLog";

    /**
     * 数据上传 TAG
     */
    public static final String uploadLogTag = logTag + "_UPLOAD";

    /**
     * 性能检测相关 TAG
     */
    public static final String performanceLogTag = logTag + "_PERFORMANCE";
}
