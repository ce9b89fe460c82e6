/*
 * Holds a DOM rectangle's position and size; every field may be null.
 */
package com.cytavel.hb.web.hybridui.core

data class DomRect(
    /**
     * x坐标
     */
    var x: Float?,
    /**
     * y坐标
     */
    var y: Float?,
    /**
     * 宽度
     */
    var width: Float?,
    /**
     * 高度
     */
    var height: Float?
)
