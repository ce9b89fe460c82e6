/*
 * Callback interface that delivers one string message to its implementer.
 */
package com.cytavel.allpay.base.activity;

/**
 * 消息回调
 */

public interface MessageCallback {
    void onMessage(String message);
}
