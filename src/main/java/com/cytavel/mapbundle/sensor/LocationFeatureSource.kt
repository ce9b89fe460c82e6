/*
 * Declares what a location feature provider must do: take a Context, accept AMap location fixes,
 * return feature JSON or a snapshot, and stop. getInstance hands back one DeviceSensorManager held
 * in a private holder object.
 */
package com.cytavel.mapbundle.sensor

import android.content.Context
import com.amap.api.location.AMapLocation

/**
 * 定位传感器特征数据源, 通过 getInstance() 获取单例
 */
abstract class LocationFeatureSource {

    @Synchronized
    open fun getInstance(): LocationFeatureSource {
        return SingletonHolder.getInstance()
    }

    abstract fun onLocationChanged(aMapLocation: AMapLocation)

    abstract fun setContext(context: Context)

    abstract fun getFeatureJson(): String

    abstract fun getFeatureSnapshot(): String

    abstract fun stop()

    private object SingletonHolder {
        fun getInstance(): DeviceSensorManager {
            return instance
        }

        // Created once, when the holder is first used.
        private val instance = DeviceSensorManager()
    }
}
