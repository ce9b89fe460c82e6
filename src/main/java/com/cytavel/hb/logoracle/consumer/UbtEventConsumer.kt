/*
 * Forwards LogEvents whose sourceFrom passes LogFlags.logFirst to the HiUbtManager tracker.
 * buildEvent maps the four known event ids to their typed UBT events and every other id to a
 * CustomUbtEvent. Each result gets the business-info marker through addFlag, and only custom
 * events also carry the raw event properties. Exceptions from either building or tracking are
 * printed and swallowed, so one bad event never stops later ones.
 */
package com.cytavel.hb.logoracle.consumer

import android.content.Context
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/**
 * ubt 消费者
 */
class UbtEventConsumer : LogEventSink {

    override fun send(infoProvider: InfoProvider?, context: Context?, event: LogEvent?) {

        event ?: return
        if (!LogFlags.logFirst(event.sourceFrom)) {
            // 仅处理 LogFlags.hasFirst(sourceFrom) 为真的事件
            return
        }

        try {
            // buildEvent runs inside the try, so a NumberFormatException from a non-numeric
            // exposure count is caught here and that event is skipped.
            HiUbtManager.getInstance().trackEvent(buildEvent(event))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildEvent(event: LogEvent): BaseUbtEvent {
        return when (event.eventId) {
            "clickButton" -> {
                ClickButtonEvent(
                    event.categoryId,
                    event.getPageId() ?: "",
                    event.getButtonName()
                ).addFlag(event.businessInfo)
            }

            "pageview" -> {
                PageViewEvent(event.categoryId, event.getPageId() ?: "").addFlag(event.businessInfo)
            }

            "moduleExpose" -> {
                ExposeEvent(
                    event.categoryId,
                    event.getPageId() ?: "",
                    event.getModuleId(),
                    event.getContentId(),
                    (event.getExposureTimes() ?: "0").toInt()
                ).addFlag(event.businessInfo)
            }

            "pageviewOut" -> {
                PageViewOutEvent(event.categoryId, event.getPageId() ?: "").addFlag(event.businessInfo)
            }

            else -> {
                val ubt = CustomUbtEvent(event.eventId, event.categoryId).addFlag(event.businessInfo)
                // Properties are added after addFlag and go into detailProperties, not business
                // info.
                event.eventProperty?.let {
                    ubt.detailProperties.putAll(it)
                }
                ubt
            }
        }
    }
}
