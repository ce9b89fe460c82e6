package com.cytavel.bundlelibrary.permission

/**
 * 申请、授权回调接口
 */
interface PermissionListener {
    /**
     * 申请、授权通过，包括自动通过或用户手动授权后通过
     */
    fun onGranted()

    /**
     * 申请、授权拒绝
     */
    fun onDenied()
}
