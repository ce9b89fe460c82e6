/*
 * Turns a LogEvent into a JYUbtPb.LoggerModel protobuf. Device and app details go into the base
 * params map. The event id, business info, event properties and source go into a TrackModel, which
 * is packed as an Any into the model's info field. The model also gets a timestamp split from
 * milliseconds into seconds and nanos, and a fresh random log id.
 */
package com.cytavel.hb.logoracle.consumer.cklog

import android.content.Context
import android.os.Build
import com.google.protobuf.Any
import com.google.protobuf.Timestamp
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hiubt.impl.SessionTracker
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.hiubt.utils.DeviceUtils
import com.cytavel.hiubt.utils.NetworkStatusUtils

object LogModelBuilder {


    fun buildLogModel(
        context: Context, infoProvider: InfoProvider, event: LogEvent
    ): JYUbtPb.LoggerModel {

        // Version name, app name and user guid fall back to an empty string when null, so those
        // entries reach putAllBaseparams as non-null values.
        val deviceInfo = HashMap<String, String>()

        deviceInfo["deviceModel"] = Build.MODEL
        deviceInfo["manufacturer"] = Build.BRAND
        deviceInfo["os"] = "Android"
        deviceInfo["osVersion"] = Build.VERSION.RELEASE
        deviceInfo["carrier"] = DeviceUtils.getCarrier(context)
        deviceInfo["appVersion"] = AppInfo.getVersionName(context) ?: ""
        deviceInfo["appName"] = AppInfo.getAppName(context) ?: ""
        deviceInfo["netWork"] = NetworkStatusUtils.getNetworkType(context)
        deviceInfo["userGuid"] = infoProvider.userGuid ?: ""

        val trackModel: JYUbtPb.TrackModel.Builder =
            JYUbtPb.TrackModel.newBuilder().setEventId(event.eventId)

        // Null business info or property maps are skipped rather than handed to putAll.
        if(event.businessInfo!=null) {
            trackModel.putAllBusinessInfo(event.businessInfo)
        }

        if(event.eventProperty!=null){
            trackModel.putAllDetailProperties(event.eventProperty)
        }

        // The string template turns sourceFrom into text, so a null value would be sent as the
        // word null.
        trackModel.putAllExtraProperties(mapOf("sourceFrom" to "${event.sourceFrom}"))

        // Milliseconds are split for Timestamp: 1700000000123 gives seconds 1700000000 and nanos
        // 123 * 1000000 = 123000000.
        return JYUbtPb.LoggerModel.newBuilder().setLogerType("oracle").setTimestamp(
            Timestamp.newBuilder().setSeconds(event.timeStamp / 1000)
                .setNanos(((event.timeStamp % 1000).toInt()) * 1000000).build()
        ).setLogid(SessionTracker.INSTANCE.newRandomId()).setInfo(Any.pack(trackModel.build()))
            .putAllBaseparams(deviceInfo).build()
    }


}
