/*
 * Lists the install states a business offline package can report.
 */
package com.cytavel.hb.web.offline

enum class HbBizInstallStatus {
    /**
     * 未知
     */
    SDK_NOT_INIT,

    /**
     * 配置不支持离线包
     */
    SDK_NOT_SUPPORT_OFFLINE,

    /**
     * 未安装业务离线包
     */
    BIZ_NOT_EXIST,

    /**
     * 安装中
     */
    BIZ_INSTALL_ING,

    /**
     * 离线包安装完成
     */
    BIZ_INSTALL_COMPLETED,

    /**
     * 强制刷新
     */
    BIZ_FORCE_RELOAD;

    /**
     * Only BIZ_INSTALL_ING counts as unfinished, so SDK_NOT_INIT and BIZ_NOT_EXIST also return
     * true.
     */
    fun notifyFinish(): Boolean {
        return this != BIZ_INSTALL_ING
    }
}
