/*
 * Reports either a result string or an int error code.
 */
package com.pelrofen.vpusixcard.sdk;

/**
 * 检测完成后，识别调用
 *
 */
public interface  RecognizeCallback {
    public void onError(int errorCode);
    public void onSuccess(String result,String cropImagePath);
}
