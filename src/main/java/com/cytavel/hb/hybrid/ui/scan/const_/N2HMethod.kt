/*
 * Names the callbacks the native scan view sends to the web page: view loaded, scan result, error,
 * torch state change and camera permission denied.
 */
package com.cytavel.hb.hybrid.ui.scan.const_

enum class N2HMethod(val value: String) {
    /**
     *   通知H5扫码控件加载完成
     */
    ON_SCAN_VIEW_LOADED("onScanViewLoaded"),
    
    /**
     * 通知H5识别到了二维码/条形码
     */
    ON_SCAN_RESULT("onScanResult"),
    
    /**
     * 通知H5有错误，参数为错误码和错误信息
     */
    ON_SCAN_ERROR("onScanError"),

    /**
     * 通知H5手电筒状态变化
     */
    ON_TORCH_STATE_CHANGED("onTorchStateChanged"),

    /**
     * 相机权限拒绝回调
     */
    ON_CAMERA_PERMISSION_DENIED("onCameraPermissionDenied");

    companion object {
        /**
         * Case-sensitive exact match; unknown names return null.
         */
        fun findByValue(value: String): N2HMethod? = values().firstOrNull { it.value == value }
    }
}
