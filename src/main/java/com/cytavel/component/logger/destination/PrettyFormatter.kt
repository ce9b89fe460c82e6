/*
 * Builds a boxed, multi-line text block for one message: date, position, one row per message line
 * and, for errors, the call stack.
 */
package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel

/**
 *格式化日志的默认实现
 */
class PrettyFormatter : LogFormatter {
    var topLeftCorner = "┌"
    var bottomLeftCorner = "└"
    var middleCorner = "├"
    var verticalLine = "│"
    var horizontalLine = "─"
    var dividerLine = "┄"
    /**
     * Read only by init, so changing it later does not resize middleLine or bottomLine.
     */
    var lineLength = 120
    var separatorLine = ""
    var middleLine = ""
    var bottomLine = ""

    /**
     * Runs after the property initializers above, so lineLength is 120 here; the inclusive range
     * 0..120 appends 121 characters, making bottomLine a corner plus 121 horizontal segments.
     */
    init {
        var horizontalLine = StringBuffer()
        var dividerLine = StringBuffer()
        for (i in 0..lineLength)
            {
                horizontalLine.append(this.horizontalLine)
                dividerLine.append(this.dividerLine)
            }
        // Fixed text, not built from lineLength.
        this.separatorLine = "---------------"
        this.middleLine = middleCorner + dividerLine
        this.bottomLine = bottomLeftCorner + horizontalLine
    }

    override fun format(model: LogMsgModel): String {
        val tags = ArrayList<String>()
        tags.add(separatorLine)
        tags.add("" + verticalLine + " " + model.dateStr)
        tags.add(middleLine)
        tags.add("" + verticalLine + " " + model?.position?.trim())
        tags.add(middleLine)
        model?.msg?.let {

            // A message containing "a\nb" becomes two rows, each prefixed with the level name.
            val msgArray = it.split("\n")
            for (msg in msgArray) {
                tags.add("" + verticalLine + " " + model?.level?.name + " " + msg)
            }
        }
        // The stack block appears only for ERROR, with each frame line trimmed.
        if (model?.level == LogLevel.ERROR && model?.callStack != null) {
            tags.add(middleLine)
            val stackArray = model.callStack!!.split("\n")
            for (s in stackArray) {
                tags.add("" + verticalLine + " " + s.trim())
            }
        }
        tags.add(bottomLine)
        return tags.joinToString("\n")
    }
}
