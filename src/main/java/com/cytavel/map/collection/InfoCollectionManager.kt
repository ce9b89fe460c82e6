package com.cytavel.map.collection

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.collection2.CollectionLoggers
import com.cytavel.map.ubt.EventReporter

/**
 * 信息采集：每隔 intervalTime 毫秒采集一次系统定位、Wifi 与基站信息。
 * 与上一条记录相距不足 intervalDistance 米的定位不记录；攒够 batchSize 条后作为一个事件上报。
 */
object InfoCollectionManager {
    private const val MAX_WIFI_COUNT = 20

    private var timer: PeriodicTimer? = null
    private val records = mutableListOf<Map<String, Any?>>()
    private var lastLocation: Location? = null

    /**
     * Starts the periodic collection once; later calls while it runs are ignored.
     */
    @Synchronized
    fun start(context: Context, intervalTime: Long, intervalDistance: Float, batchSize: Int) {
        if (timer?.isActive() == true) return
        val appContext = context.applicationContext
        timer = PeriodicTimer(intervalTime).apply {
            setAction { collectOnce(appContext, intervalDistance, batchSize) }
            start()
        }
    }

    internal suspend fun collectOnce(context: Context, intervalDistance: Float, batchSize: Int) {
        try {
            val locationCollector = SystemLocationCollector()
            val location = locationCollector.requestLocation(context) ?: return
            val last = lastLocation
            if (last != null && last.distanceTo(location) < intervalDistance) return
            lastLocation = location
            val wifiScanner = WifiScanner()
            val record = mapOf(
                "location" to LocationInfo(
                    location.longitude, location.latitude, location.accuracy,
                    locationCollector.checkGpsEnabled(context), location.speed, location.bearing,
                    location.time, if (location.provider == LocationManager.GPS_PROVIDER) 1 else 0
                ),
                "wifi" to ScanSnapshot(
                    wifiScanner.readConnectionInfo(context),
                    wifiScanner.scanWifi(context, MAX_WIFI_COUNT)
                ),
                "cells" to CellInfoCollector().collectCells(context)
            )
            val batch = synchronized(records) {
                records.add(record)
                if (records.size < batchSize) return
                records.toList().also { records.clear() }
            }
            val data = GsonUtils.toJson(batch)
            EventReporter.report {
                CollectionLoggers.collectionLogger().apply { businessInfo["data"] = data }
            }
        } catch (e: Exception) {
            EventReporter.report {
                CollectionLoggers.exceptionLogger().apply { businessInfo["error"] = e.toString() }
            }
        }
    }
}
