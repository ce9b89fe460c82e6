/*
 * Recenters a fragment's map on the user when location updates move far enough or enough time
 * passes, and stops once the user touches the map. Locations flow through onChanged to
 * updateLocation, which compares each one against a stored baseline inside a coroutine that waits
 * for the resumed state. The observing and stopped flags control registration: a touch or stop()
 * sets stopped, and only resume() clears it.
 */
package com.cytavel.recommend.follow

import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cytavel.map.util.UbtSampler
import com.cytavel.publicbundle.observer.session.AppForegroundState
import com.cytavel.recommend.util.ViewGroupUtils
import com.cytavel.recommend.follow.control.FollowCallback
import com.cytavel.recommend.follow.control.FollowLifecycle
import com.cytavel.recommend.follow.control.MapLocationFollowObserver
import com.cytavel.recommend.model.LatLngCoordinate
import com.cytavel.recommend.spotstatus.LocationMoveThrottle
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import com.cytavel.recommend.spotstatus.RecommendTracker
import com.cytavel.recommend.spotstatus.getApp

/**
 * 地图位置跟随事件交给层级管理，避免销毁的fragment响应事件
 */
class MapLocationFollowManagerImpl(
    private val observer: MapLocationFollowObserver,
    private val forceMover: FollowCallback,
    private val lifecycleOwner: LifecycleOwner
): Observer<LatLngCoordinate>, FollowLifecycle {

    private var observing = false

    /**
     * Only resume() clears this flag. While it is set, start() and stop() return at once.
     */
    private var stopped = false

    init {
        // Touch events are watched only after the owner first reaches RESUMED.
        lifecycleOwner.lifecycleScope.launchWhenResumed {
            observer.locationEvents.observe(lifecycleOwner) {
                onLocationEvent(it)
            }
        }
    }

    /**
     * A touch while following stops following until resume() is called.
     */
    private fun onLocationEvent(it: MotionEvent?) {
        if (observing) {
            stop()
        }
    }

    /**
     * The first non-null location only sets this baseline, and it advances only after a successful
     * move.
     */
    private var lastLocation: LatLngCoordinate? = null

    override fun onChanged(location: LatLngCoordinate?) {
        updateLocation(location)
    }

    /**
     * first turns following on, second is the distance threshold, and third is passed to
     * shouldRefreshUserMove.
     */
    private val followConfig: Triple<Boolean, Int, Int> =
        RecommendAbTestConfig.getDistanceAndTimeConfig(getApp().applicationContext)

    override fun start() {
        if (stopped || observing) {
            return
        }
        observer.observeForever(this)
        observer.observe(lifecycleOwner, this)
        observing = true
    }

    /**
     * stopped is set even when not observing, so calling stop() before start() blocks start()
     * until resume().
     */
    override fun stop() {
        if (stopped) {
            return
        }
        if (observing) {
            observing = false
            observer.removeObserver(this)
        }
        stopped = true
    }

    fun updateLocation(location: LatLngCoordinate?) {
        if (location == null) {
            return
        }
        if (lastLocation == null) {
            lastLocation = location
        } else {
            // When following is turned off or the app is in the background, the update is dropped
            // and the baseline is kept.
            if (!followConfig.first || AppForegroundState.getInstance().isBackground) {
                return
            }
            // moveToHere is a suspend function, so this runs in a coroutine, and lastLocation is
            // read when the coroutine runs.
            lifecycleOwner.lifecycleScope.launchWhenResumed {
                val parent = (lifecycleOwner as? Fragment)?.view?.parent
                if (!ViewGroupUtils.isValidParent(parent)) return@launchWhenResumed
                val fragment = (lifecycleOwner as? Fragment) ?: return@launchWhenResumed
                if (fragment.isHidden) {
                    return@launchWhenResumed
                }
                // 移动距离超过配置的阈值，或满足配置的时间条件时，移回当前位置
                if (LocationMoveThrottle.distanceMeters(location, lastLocation!!) > followConfig.second ||
                    LocationMoveThrottle.shouldRefreshUserMove(followConfig.third)) {
                    // This is reached, for example, by a 620 m move against second = 500, in which
                    // case shouldRefreshUserMove is not evaluated. An exception skips the baseline
                    // update but not the report below.
                    try {
                        // 1、清除选中的推荐点
                        forceMover.setSelectedPoi(null)
                        // 2、切换到auto状态
                        forceMover.setForceAuto(true)
                        forceMover.moveToHere(true)
                        lastLocation = location
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 定位重新刷新，事件上报
                    UbtSampler.reportSampled( RecommendTracker.buildMapRequestEvent("location_follow_no"))
                }
            }
        }
    }

    /**
     * Does nothing unless stopped is set, so it cannot stand in for start().
     */
    override fun resume() {
        if (stopped) {
            stopped = false
            observer.observeForever(this)
            observer.observe(lifecycleOwner, this)
            observing = true
        }
    }

}
