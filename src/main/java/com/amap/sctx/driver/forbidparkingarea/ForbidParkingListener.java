package com.amap.sctx.driver.forbidparkingarea;

/**
 * 禁停区回调监听器
 */
public interface ForbidParkingListener {

    /**
     * 禁停区Overlay绘制回调
     */
    void onForbidParkingChanged();
}
