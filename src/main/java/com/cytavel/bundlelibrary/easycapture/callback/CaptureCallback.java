/*
 * Callback that receives a scan's text result and its result code.
 */
package com.cytavel.bundlelibrary.easycapture.callback;

public interface CaptureCallback {

    //扫码结果返回
    void onResultData(String result);
    //扫码结果码
    void onResultCode(int code);
}
