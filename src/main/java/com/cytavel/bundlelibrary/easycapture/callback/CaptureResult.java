package com.cytavel.bundlelibrary.easycapture.callback;

/**
 * Define public Result code
 * 定义返回Code常量类
 */

public class CaptureResult {
    /**
     * Code passed to onResultCode when a capture finishes with a result.
     */
    public static final int RESULT_OK = 1;
    /**
     * Code passed to onResultCode when the capture ends without a result.
     */
    public static final int RESULT_CANCELED = -1;
}
