/*
 * Holds environment risk flags as nullable Booleans, so null means the server sent no value rather
 * than false.
 */
package com.cytavel.devicefingerprint.entity

class EnvCheck {
    /**
     * 是否vpn
     *
     */
    var is_vpn: Boolean? = null

    /**
     * 是否黑名单设备
     *
     */
    var is_blacklist_device: Boolean? = null
    /**
     * 是否风险应用
     *
     */
    var is_risk_app: Boolean? = null
    /**
     * 是否多开
     *
     */
    var is_multi_open: Boolean? = null
    /**
     * 是否debug模式
     *
     */
    var is_debug: Boolean? = null
    /**
     * 是否root
     *
     */
    var is_root: Boolean? = null
    /**
     * 是否代理
     *
     */
    var is_proxy: Boolean? = null
    /**
     * 是否模拟器
     *
     */
    var is_simulator: Boolean? = null
    /**
     * 是否进行hook
     *
     */
    var is_hook: Boolean? = null

    /**
     * Unset flags print as null, so absent and false values stay distinct in logs.
     */
    override fun toString(): String {
        return "EnvCheck(is_vpn=$is_vpn, is_blacklist_device=$is_blacklist_device, is_risk_app=$is_risk_app, is_multi_open=$is_multi_open, is_debug=$is_debug, is_root=$is_root, is_proxy=$is_proxy, is_simulator=$is_simulator, is_hook=$is_hook)"
    }
}
