/*
 * The common shape of a result, so HybridCode constants and other result types can be handed back
 * the same way.
 */
package com.dalbelio.hybrid.control;

/**
 * A result code and message handed back to the page.
 */
public interface HyProto {
    int getCode();

    String getMsg();
}
