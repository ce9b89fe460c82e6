/*
 * Holds one mutable log record; construction stamps it with the current time and a readable form
 * of that time.
 */
package com.cytavel.component.logger.model

import java.text.SimpleDateFormat
import java.util.Date

class LogMsgModel() {

    //（易读）格式化之后的日期字符串
    var dateStr: String? = null

    //日期 Date对象
    var date: Date? = null

    //日志级别 LogLevel
    var level: LogLevel? = null

    //模块
    var module: String? = null

    //内容
    var msg: String? = null

    //发生的位置（类名，方法名，行数）
    var position: String? = null

    //平台 如：android ios
    var platform: String = "android"

    //调用栈
    var callStack: String? = null

    //自定义的字段
    var customDic: HashMap<String, Any?>? = null

    /**
     * date is always null at this point, so each record gets its creation time; dateStr is
     * computed once and does not follow later changes to date.
     */
    init {
        if (date == null) {
            date = Date()
        }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        dateStr = format.format(date)
    }

}
