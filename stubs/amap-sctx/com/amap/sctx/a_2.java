package com.amap.sctx;

/**
 * Stand-in for the AMap SCTX SDK's visibility callback (not served by any registry): told whether
 * the SDK's spot layer is shown.
 */
public interface a_2 {
    void a(boolean visible);
}
