/*
 * Describes one styled run of text or an image: colors as strings, sizes in sp or dp, alignment as
 * an ImageAlignType code, and an optional click link. Every property is mutable and defaulted, so
 * a no-argument constructor exists and JSON that omits fields leaves them at their defaults.
 */
package com.cytavel.vehicle.ui.richtextview

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson 1.x skips JSON keys with no matching property instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RichTextDetail(
    /** 文本 */
    var text: String = "",

    /** 文本色#242629 */
    var textColor: String = "#242629",

    /** 文本背景色 */
    var textBgColor: String = "",

    /** 文本大小，单位Sp */
    var textFontSize: Float = 14f,

    /** 文本字体，默认系统字体 */
    var textFontName: String = "",

    /** 字体粗细，1-9000之间整数，粗细依次递增，默认为空（后台根据具体场景定） */
    var textFontWeight: String = "",

    /** 字间距：默认为0， 值大于0表示加大字间距，小于0表示缩小字间距 */
    var letterSpacing: Float = 0f,

    /** 是否有删除线 */
    var isHasDeleteline: Boolean = false,

    /** 是否有下划线 */
    var isHasUnderline: Boolean = false,

    /** 描边线宽(单位：dp) = 1 */
    var borderWidth: Float = 1f,

    /** 描边颜色 */
    var borderColor: String = "",

    /** 描边圆角，单位为dp */
    var borderCornerRadius: Float = 1f,

    /** 上下左右内边距，单位为dp，只对单行有效 */
    var borderInset: Float = 1f,

    /** 外边距，单位为dp，只对单行有效 */
    var borderOutset: Float = 1f,

    /** 图片URL,支持http协议、https协议、oss文件地址、以及本地图片地址 */
    var imageUrlString: String = "",

    /** 图片宽度，单位(dp,最大可为100dp)，只对图片要素有效 */
    var imageWidth: Float = 0f,

    /** 图片高度，单位(dp,最大可为100dp)，只对图片要素有效 */
    var imageHeight: Float = 0f,

    /** 图片水平对齐方式 ["bottom":0,"top":1,"center":2] = center, 只对图片要素有效 */
    var imageAlign: Int = ImageAlignType.CENTER.type,

    /** 文本点击事件 */
    var textClickLink: TextClickLink? = null

) : Serializable {

    /**
     * Exposes the flag under a getIs-prefixed name, alongside the isHasDeleteline() getter Kotlin
     * already generates.
     */
    fun getIsHasDeleteline(): Boolean = isHasDeleteline

    fun getIsHasUnderline(): Boolean = isHasUnderline
}
