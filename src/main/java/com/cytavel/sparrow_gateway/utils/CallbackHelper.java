/*
 * Null-tolerant helpers that forward to a callback: one signals not-implemented, the other reports
 * an error whose code is the status code as text and whose message doubles as the details.
 */
package com.cytavel.sparrow_gateway.utils;

import com.cytavel.sparrow_gateway.bases.ISparrowCallback;
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback;
import com.cytavel.sparrow_gateway.props.CallbackStatus;

public class CallbackHelper {
    public static void doNotImplemented(SparrowMethodCallback callback){
        if(callback != null){
            callback.notImplemented();
        }
    }
    public static void doFlutterErrorCallback(ISparrowCallback callback, CallbackStatus status){
        if(callback != null){
            callback.error(String.valueOf(status.getCode()), status.getMessage(), status.getMessage());
        }
    }
}
