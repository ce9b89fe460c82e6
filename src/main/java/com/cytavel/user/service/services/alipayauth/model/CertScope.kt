/*
 * Certification scenes, each with an optional string that is null for DEFAULT.
 */
package com.cytavel.user.service.services.alipayauth.model

/**
 * 支付宝实名认证场景
 */
enum class CertScope(var str:String?) {
    DEFAULT(null), //默认
    SFC("sfc")
}
