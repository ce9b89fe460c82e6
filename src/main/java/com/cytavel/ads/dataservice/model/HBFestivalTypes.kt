package com.cytavel.ads.dataservice.model

/**
 * 所有节日类型
 */
object HBFestivalTypes {

    /**
     * 生日祝福(节日)
     */
    const val TYPE_BIRTHDAY_FESTIVAL = "birthBlessing"

    /**
     * 注册祝福(节日)
     */
    const val TYPE_REGISTER_FESTIVAL = "anniversaryBlessing"


    /**
     * 生日节日优先级
     */
    const val priority_BIRTHDAY = 900

    /**
     * 注册节日优先级
     */
    const val priority_REGISTER = 800

    /**
     * 无优先级
     */
    const val priority_NONE = -1
}
