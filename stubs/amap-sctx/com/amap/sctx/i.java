package com.amap.sctx;

/**
 * Stand-in for the AMap SCTX SDK's options object that the navigation controllers are built with
 * (the SDK is not served by any registry; its servers do not run here).
 */
public class i {
}
