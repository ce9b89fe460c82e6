/*
 * Writes each LogEvent to a local file as protobuf bytes when the configured flags include the
 * file bit. send checks the config and its arguments, then lazily creates one LogFileWriter from
 * the first context it receives. Under a lock, it asks LoggerModelFactory for a model and passes
 * the serialized bytes to the writer. Any failure is printed and the event is dropped.
 */
package com.cytavel.hb.logoracle.consumer

import android.content.Context
import com.cytavel.hb.logoracle.consumer.file.LogFileWriter
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.HBLogOracleStrategy
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.proto.HBEventPb

/**
 * 消费之文件。
 */
class FileLogConsumer : LogEventSink {
    /**
     * Stays null if construction throws, so the next send tries to create it again.
     */
    private var writer: LogFileWriter? = null
    private val lock = Any()

    override fun send(infoProvider: InfoProvider?, context: Context?, event: LogEvent?) {

        val config = HBLogOracle.getConfig() ?: return
        // 文件写入开关位
        if (!HBLogOracleStrategy.hasFlag(config.flags, 4)) return

        infoProvider ?: return
        event ?: return
        context ?: return

        // 初始化文件写入器
        if (writer == null) {
            /**
             * 首次调用
             */
            try {
                writer = LogFileWriter(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val w = writer ?: return

        synchronized(lock) {
            try {
                /**
                 * 构建数据 model
                 */
                val loggerModel: HBEventPb.LoggerModel? =
                    LoggerModelFactory.buildModel(context, infoProvider, event)

                // Returning here leaves the synchronized block and drops the event; buildModel
                // yields null whenever building throws.
                loggerModel ?: return

                // 直接写入文件，使用protobuf的toByteArray()方法
                val modelBytes = loggerModel.toByteArray()

                w.write(modelBytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
