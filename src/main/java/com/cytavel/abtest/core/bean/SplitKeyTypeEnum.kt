/*
 * Two split key kinds, user and device, each with a display name and a code.
 */
package com.cytavel.abtest.core.bean

enum class SplitKeyTypeEnum(val splitKeyTypeName:String, val splitKeyTypeCode:String) {

    USER("用户相关","USER"),DEVICE("设备相关","DEVICE")
}
