/*
 * Routes log messages to registered printers. The level helpers build a LogMsgModel, and log
 * stamps it with the stack trace, the caller position and the common parameters. Each destination
 * then gets the message in its own coroutine, but only if every filter accepts it. Destinations,
 * filters and common parameters are shared singleton state, so printers added after a message is
 * logged never see that message.
 */
package com.cytavel.component.logger

import android.util.Log

import com.cytavel.component.logger.destination.LogPrinter
import com.cytavel.component.logger.destination.file.FileLogPrinter
import com.cytavel.component.logger.filter.LogFilter
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel

import java.io.File

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @description 日志记录器
 */
object Logger {

    /** 日志标签 */
    var TAG = "CytaVel"

    /** 输出端 */
    private val destinations: MutableList<LogPrinter> = mutableListOf()

    /** 过滤器列表 */
    private var filters = mutableListOf<LogFilter>()

    /** 公共参数字典 */
    private val commonParams: HashMap<String, Any?> = HashMap()

    /**
     * 设置日志 TAG
     */
    @JvmStatic
    fun setupTag(tag: String) {
        TAG = tag
    }

    /**
     * 设置公共参数
     */
    @JvmStatic
    fun setCommonParams(params: HashMap<String, Any?>) {
        // Merges rather than replaces, so keys from earlier calls stay unless overwritten.
        commonParams.putAll(params)
    }

    /**
     * 添加自定义输出类型，确保重复的类只添加一个
     */
    @JvmStatic
    fun addDestination(destination: LogPrinter) {
        // Duplicates are found with equals, so a printer whose equals matches one already added is
        // skipped.
        if (!destinations.contains(destination)) {
            destinations.add(destination)
        }
    }

    @JvmStatic
    fun removeDestination(destination: LogPrinter) {
        destinations.remove(destination)
    }

    @JvmStatic
    fun addFilter(filter: LogFilter) {
        if (filters.contains(filter).not()) {
            filters.add(filter)
        }
    }

    @JvmStatic
    fun logFiles(callback: (List<File>) -> Void?) {
        // With no FileLogPrinter added, the callback gets an empty list.
        destinations.firstOrNull { it is FileLogPrinter }.let {
            (it as? FileLogPrinter)?.collectLogs(callback) ?: callback(emptyList())
        }
    }

    @JvmStatic
    fun removeFilter(filter: LogFilter) {
        filters.remove(filter)
    }

    /**
     * Debug log
     */
    @JvmOverloads
    @JvmStatic
    fun d(message: String, module: String? = null) {
        val msgModel = LogMsgModel()
        msgModel.level = LogLevel.DEBUG
        msgModel.msg = message
        // A null module is recorded as OtherModule.
        msgModel.module = module ?: "OtherModule"
        log(msgModel)
    }

    /**
     * Info log
     */
    @JvmOverloads
    @JvmStatic
    fun i(message: String, module: String? = null) {
        val msgModel = LogMsgModel()
        msgModel.level = LogLevel.INFO
        msgModel.msg = message
        msgModel.module = module ?: "OtherModule"
        log(msgModel)
    }

    /**
     * Warning log
     */
    @JvmOverloads
    @JvmStatic
    fun w(message: String, module: String? = null) {
        val msgModel = LogMsgModel()
        msgModel.level = LogLevel.WARNING
        msgModel.msg = message
        msgModel.module = module ?: "OtherModule"
        log(msgModel)
    }

    /**
     * Error log
     */
    @JvmOverloads
    @JvmStatic
    fun e(message: String, module: String? = null) {
        val msgModel = LogMsgModel()
        msgModel.level = LogLevel.ERROR
        msgModel.msg = message
        msgModel.module = module ?: "OtherModule"
        log(msgModel)
    }

    fun log(msgModel: LogMsgModel) {
        val callstackStr = Log.getStackTraceString(Throwable())
        // Drops every trace line containing this class's name, which removes the frames of the
        // level helpers and log. Index 0 is the Throwable header line, so index 1 is the first
        // caller frame.
        val position = callstackStr.split("\n").filter { !it.contains(this.javaClass.name) }
        // With fewer than two remaining lines there is no caller frame, and position stays null.
        val callstackPos = if (position.size > 1) position[1] else null
        msgModel.callStack = callstackStr
        msgModel.position = callstackPos
        if (commonParams.isNotEmpty()) {
            // customDic is nullable, and when it is null the common parameters are not attached.
            msgModel.customDic?.putAll(commonParams)
        }
        destinations.forEach {
            //每个输出端在各自的协程中输出日志
            GlobalScope.launch {
                try {
                    if (filters.isNotEmpty()) {
                        // Every filter runs even after one rejects, and printing needs all of them
                        // to return true. The same msgModel instance is shared by all destination
                        // coroutines.
                        if (filters.map { filter -> filter.accept(msgModel) }.all { eachResult -> eachResult }) {
                            it.log(msgModel)
                        }
                    } else {
                        it.log(msgModel)
                    }
                } catch (e: Exception) {
                    // A throwing filter or printer loses this message only for this destination.
                    e.printStackTrace()
                }
            }
        }
    }
}
