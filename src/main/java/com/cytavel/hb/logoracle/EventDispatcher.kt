/*
 * Runs every collected log record through three stages on a background executor: conversion to a
 * LogEvent, interception, then output to each sink. On construction a posted task loads the
 * converters, interceptors, sinks and initializers from Router, then starts each initializer with
 * this dispatcher as its ResultCallback, so the initializers feed records back through onResult.
 * The default pool runs one task at a time in submission order. That means the loading task
 * completes before any later posted work, and results are processed in the order they arrive.
 */
package com.cytavel.hb.logoracle

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cytavel.hb.logoracle.consumer.file.CleanLocalFileWorker
import com.cytavel.hb.logoracle.service.EventConverter
import com.cytavel.hb.logoracle.service.EventInterceptor
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.LogOracleInitializer
import com.cytavel.hb.logoracle.service.ResultCallback
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.copyWithSourceFrom
import com.sankuai.waimai.router.Router
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class EventDispatcher(private val config: LogOracleConfig) :
    ResultCallback {

    // 数据转换器
    private val transForms = ArrayList<EventConverter>()

    // 数据拦截和修改
    private val middlewares = ArrayList<EventInterceptor>()

    // 数据输出
    private val consumers = ArrayList<LogEventSink>()

    // 数据获取器
    private val gathers = ArrayList<LogOracleInitializer>()

    /**
     * Uses the executor from config when one is supplied; otherwise it uses the private pool
     * below.
     */
    private val executor: Executor? = config.executor ?: createExecutor()

    init {
        // 初始化：所有初始化操作默认都放到线程池中执行！避免启动卡顿！
        post {
            // Each lookup returns the services registered under that interface, such as those
            // HBLogOracle registers in its init block.
            val converts: List<EventConverter> = Router.getAllServices(EventConverter::class.java)
            val interceptors: List<EventInterceptor> = Router.getAllServices(EventInterceptor::class.java)
            val consumers: List<LogEventSink> = Router.getAllServices(LogEventSink::class.java)
            val gathers: List<LogOracleInitializer> = Router.getAllServices(LogOracleInitializer::class.java)
            transForms.addAll(converts)
            middlewares.addAll(interceptors)
            this.consumers.addAll(consumers)
            this.gathers.addAll(gathers)

            // Initializers start only after all four lists are filled, so anything they report
            // already finds converters, interceptors and sinks in place.
            for (gather in this.gathers) {
                gather.initialize(config, this)
            }
        }

        // 一段时间后清理本地文件
        post {
            // Any exception from building or enqueueing the request is dropped, so scheduling the
            // cleanup cannot break startup.
            try {
                // The value passed is 3 days in milliseconds: max(3, 1) = 3, and 3 × 24 × 3600 ×
                // 1000 = 259,200,000.
                val cleanWorkerRequest = OneTimeWorkRequest.Builder(CleanLocalFileWorker::class.java)
                    // 延迟一会，别耽误启动
                    .setInitialDelay(20, TimeUnit.SECONDS)
                    .setInputData(
                        Data.Builder()
                            .putLong(
                                CleanLocalFileWorker.cleanTimeKey,
                                // 天数换算为毫秒
                                max(
                                    3L, 1L
                                ) * 24 * 3600 * 1_000
                            )
                            .build()
                    )
                    .build()
                WorkManager.getInstance(config.app).enqueue(cleanWorkerRequest)
            } catch (e: Exception) {
            }
        }
    }

    private fun createExecutor(): Executor {
        // The queue is unbounded and never rejects, so the pool never grows past its single core
        // thread and tasks run serially.
        return ThreadPoolExecutor(1, 2, 20L, TimeUnit.SECONDS, LinkedBlockingQueue())
    }

    /**
     * Returns at once; the whole pipeline runs later in a posted task, and any exception is
     * printed rather than thrown to the caller.
     */
    override fun onResult(type: Int, obj: Any?) {
        post {
            try {
                // A record that no converter understands ends here without reaching any sink.
                val event = transformEvent(type, obj) ?: return@post

                val finalEvent = applyMiddlewares(event) ?: return@post

                dispatchToConsumers(finalEvent)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * 数据转换流程
     */
    private fun transformEvent(type: Int, obj: Any?): LogEvent? {
        // A null record gives null. A LogEvent skips the converters and is copied with its source
        // set to type. Anything else goes to the converters in list order, and the first non-null
        // result wins.
        obj?.let {
            if (it is LogEvent) {
                return it.copyWithSourceFrom(type)
            }
            transForms.forEach { trans ->
                val event = trans.convert(it)
                if (event != null) {
                    return event
                }
            }
        }
        return null
    }

    /**
     * 数据修改流程
     */
    private fun applyMiddlewares(event: LogEvent): LogEvent? {
        // With no interceptors the original event passes through, and sinks still receive their
        // own copies in dispatchToConsumers.
        if (middlewares.isEmpty()) {
            // empty不用拷贝！
            return event
        }

        // 拷贝数据，防止修改了原始数据！
        var result: LogEvent? = event.copyWithSourceFrom()
        // Each interceptor receives the previous one's output, even null. If an interceptor
        // throws, the previous result is kept.
        for (filter in middlewares) {
            try {
                result = filter.intercept(config, result)
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * 数据输出流程
     */
    private fun dispatchToConsumers(event: LogEvent) {
        // Each sink gets its own task and its own copy, so one sink throwing does not stop
        // delivery to the others.
        consumers.forEach { consumer ->
            post {
                try {
                    consumer.send(config.infoProvider, config.app, event.copyWithSourceFrom())
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Runs the block inline when there is no executor. If submission fails, the error is printed
     * and the block never runs.
     */
    private fun post(block: () -> Unit) {
        if (executor == null) {
            block.invoke()
        } else {
            try {
                executor.execute {
                    block.invoke()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
