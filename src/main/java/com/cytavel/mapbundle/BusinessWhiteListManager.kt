/*
 * Decides which businesses may keep location running in the background and tracks those currently
 * active. On first access the object reads a comma-separated list from the config center; if it is
 * non-empty it replaces the built-in default list entirely. The object also observes the app
 * foreground LiveData: a true value stops the "BackgroundScene" location unless a business is
 * active, and a false value restarts it. activateBusiness (checked against the list) and
 * addBusiness (unchecked) both go through markActive, which enables background location when the
 * first business arrives. deactivateBusiness disables it again once the last one leaves.
 */
package com.cytavel.mapbundle

import android.content.Context
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.publicbundle.observer.session.AppForegroundState
import kotlinx.coroutines.launch

/**
 * 定位白名单管理
 */
object BusinessWhiteListManager {
    /**
     * Stays null until init(context) is called, and a false foreground value then resets the timer
     * but skips startLocation.
     */
    private var appContext: Context? = null
    //默认白名单
    private val defaultWhiteList: MutableList<String> = arrayListOf(
            "hitch_platform_driver"
            , "homepage_scene"
            , "ContextAware"
            , "HeatMapActivity"
            , "EcoOrderMapFragment"
            , "VehicleUploadLocationService"
            , "EcoOneKeyCallPoliceActivity"
    )

    //config 里更新的白名单
    private var configWhiteList: List<String> = mutableListOf()

    /**
     * Holds each business name at most once; an empty list is what lets background location be
     * stopped or disabled.
     */
    private val activeBusinesses = ArrayList<String>()
    private val scope: JobScope = JobScope()

    /**
     * backgroundState： 0 为后台，1 为前台
     */
    var backgroundState = "0"

    fun init(context: Context?) {
        //缓存Context，一般可取到applicationContext
        context?.let { appContext = it.applicationContext }

    }

    /**
     * Runs once, on the first access to any member (including init(context)), so the config list
     * is read once and never refreshed.
     */
    init {

        /**
         * 获取灰度中更新的业务定位白名单
         */
        val configInfo = ConfigCenterManager.abTest
                .getModuleConfig("Platform").getString("background_location_whitelist",
                        "")
        if (null != configInfo && configInfo.isNotEmpty()) {
            // No trimming is done, so "a,b" gives ["a","b"] but "a, b" gives ["a"," b"], and " b"
            // only matches a business named with the space.
            configWhiteList = configInfo.split(",")
            LocationReporter.reportPlace("configInfo", configInfo)
        }

        // The observer is registered forever and never removed, so state changes keep arriving for
        // the life of the process.
        scope.launch {
            try {
                AppForegroundState.getInstance().foregroundLiveData.observeForever {
                    onBackgroundStateChanged(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.printStackTrace()
                LocationReporter.reportPlace("exception", Unit.toString())
            }
        }
    }

    private fun onBackgroundStateChanged(b: Boolean) {
        AppLogger.b("backGroundState -> $b")
        if (b) {
            backgroundState = "0"
            // Background location keeps running while any business is still active.
            if (activeBusinesses.isEmpty()) {
                LocationManager.getInstance().stopLocation("BackgroundScene")
            }
        } else {
            backgroundState = "1"
            LocationManager.getInstance().resetLocationTimer()
            appContext?.let {
                LocationManager.getInstance().startLocation(it,"BackgroundScene")
            }

        }
    }

    /**
     * 业务激活后台定位
     */
    fun activateBusiness(business: String) {
        LocationReporter.reportPlace("activateBusinessWhiteList", business)
        //判断是否使用的为默认白名单
        if (configWhiteList.isEmpty()) {
            if (defaultWhiteList.contains(business)) {
                markActive(business)
                LocationReporter.reportPlace("activateBusinessWhiteList", "$business-0")
            }
        }//使用灰度配置
        else {
            if (configWhiteList.contains(business)) {
                markActive(business)
                LocationReporter.reportPlace("activateBusinessWhiteList", "$business-1")
            }
        }
    }

    /**
     * 业务关闭后台定位
     */
    fun deactivateBusiness(business: String) {
        LocationReporter.reportPlace("deactivateBusinessWhiteList", business)
        // Only a name that was marked active changes state, so repeated or unknown calls just
        // report.
        if (activeBusinesses.contains(business)) {
            activeBusinesses.remove(business)
            //只有当没有补充业务需要后台定位的时候,才关闭后台定位
            if (activeBusinesses.isEmpty()) {
                LocationManager.getInstance().disableBackgroundLocation()
            }
            LocationReporter.reportPlace("deactivateBusinessWhiteList", "$business-0")
        }
    }

    /**
     * 不经白名单校验，直接标记业务需要后台定位
     */
    fun addBusiness(business: String) {
        markActive(business)
        LocationReporter.reportPlace("addBusinessWhiteList", "$business-1")
    }

    /**
     * Unlike deactivateBusiness, this never calls disableBackgroundLocation, even when the list
     * becomes empty.
     */
    fun removeBusiness(business: String) {
        LocationReporter.reportPlace("removeBusinessWhiteList", business)
        if (activeBusinesses.contains(business)) {
            activeBusinesses.remove(business)
        }
    }

    //将该业务标记为需要启动后台定位
    private fun markActive(business: String) {
        //只有当没有补充业务需要后台定位的时候,才启动后台定位
        if (activeBusinesses.isEmpty()) {
            // Enabled only on the empty-to-non-empty transition, so a second business does not
            // enable it again.
            LocationManager.getInstance().enableBackgroundLocation()
        }
        //业务记录
        if (!activeBusinesses.contains(business)) {
            activeBusinesses.add(business)
        }
    }

}
