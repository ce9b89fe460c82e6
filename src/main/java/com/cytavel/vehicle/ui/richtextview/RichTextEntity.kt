/*
 * Holds the display settings for a block of rich text: alignment, line spacing, line limit,
 * ellipsis mode, the default colour and font of plain text, and the ordered list of text segments
 * to render.
 */
package com.cytavel.vehicle.ui.richtextview

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips JSON keys that match no property instead of failing, and because every parameter
 * has a default, Kotlin also generates a no-argument constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RichTextEntity(
    var textAlign: Int = TextAlignType.LEFT.type,//对齐方式
    var lineSpacing: Float = 1f,//行间距
    var maxLines: Int = Int.MAX_VALUE,//最大行数
    var ellipsize: Int = EllipsizeMode.END.type,//点截断样式
    var allClickFlag: Boolean = false,//点击整个textview是否有效

    var defaultTextColor: String = "#242629",//普通文本字体颜色 默认黑色
    var defaultTextBgColor: String = "",//普通文本字体背景色
    var defaultTextFontSize: Float = 14f,//普通文本字体大小
    var defaultTextFontName: String = "",//普通文本字体名称
    var defaultTextFontWeight: String = "",//普通文本字体粗细

    var richTextDetailList: List<RichTextDetail> = listOf()//文本内容列表
) :Serializable
