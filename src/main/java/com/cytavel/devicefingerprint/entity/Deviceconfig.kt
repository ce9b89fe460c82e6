/*
 * One whitelist entry decoded by Gson from the remote JSON list.
 */
package com.cytavel.devicefingerprint.entity

data class Deviceconfig(
    //设备型号
    val model: String,
    //系统版本
    val systemVersion: String,
)
