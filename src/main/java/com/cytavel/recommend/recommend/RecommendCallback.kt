package com.cytavel.recommend.recommend

/**
 * Both switches default to on, and subclasses may override either one.
 */
open class RecommendCallback
/**
 * @param autoAttachEnable 松手挂靠开关是否打开
 * @param autoAttachFinishGeo  挂靠成功/失败是否需要触发地址
 */ constructor(
    open var autoAttachEnable: Boolean = true,
    open var autoAttachFinishGeo: Boolean = true
)
