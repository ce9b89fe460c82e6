/*
 * Draws one AMap marker from a MopedMapMarkBean and keeps it in step with that bean, switching
 * between the normal and the selected icon. On the first call, drawWithCallback builds the marker
 * options and adds the marker inside the icon callback; once a marker exists, later calls go to
 * updateCover, which writes only the fields that differ. Selection is shared by all instances
 * through the static selectMarker, which onClick, unClick and both draw paths set or clear to
 * follow the bean's isSelected flag. Click icon swaps may run on a shared single-thread executor
 * when the config asks for async drawing. removeFromMap removes the marker, or flags the item so
 * that a pending icon load is dropped.
 */
package com.cytavel.fmap.amap.api.mark.item

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.cytavel.fmap.amap.HBMapConfigManager
import com.cytavel.fmap.amap.api.cache.base.BaseMopedMapCoverItem
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.anim.HBFMapMarkerAnimationFactory
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.fmap.protocol.utils.SingleExecutorUtil
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.mapbundle.cover.easing.EarlyRiseInterpolator
import com.cytavel.mapbundle.cover.easing.ElasticHalfInterpolator
import com.cytavel.mapbundle.cover.easing.ElasticOutInterpolator
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class MopedMapMarkerItem : BaseMopedMapCoverItem<MopedMapMarkBean>, IMopedMapCoverMarker {
    companion object {
        /**
         * Holds the single item, across all instances, that currently shows its selected state; an
         * item clears it only while it is still the holder.
         */
        @JvmStatic
        var selectMarker: MopedMapMarkerItem? = null
    }

    /**
     * Stays null until the first icon callback of drawWithCallback adds the marker, and again
     * after removeFromMap; the safe calls elsewhere make most updates do nothing while it is null.
     */
    private var mMarker: Marker? = null

    /**
     * Only setPosition writes this in the class.
     */
    private var positionData: Array<PositionData>? = null

    /**
     * Fetched from SingleExecutorUtil on the first async click and reused for every later one.
     */
    private var singleThreadExecutor: ExecutorService? = null

    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread.
     */
    private var handler :Handler = Handler(Looper.getMainLooper())

    /**
     * Set only by removeFromMap when no marker exists yet, so an icon load still started by
     * drawWithCallback discards its result instead of adding a marker.
     */
    private val releaseState : AtomicBoolean = AtomicBoolean(false)

    constructor(context: Context, aMap: AMap) : super(context, "Marker", aMap) {
    }

    /**
     * Copies the bean's tag only when it is non-empty; a null bean or an empty tag leaves the
     * previous tag unchanged.
     */
    override fun setObject(obj: MopedMapMarkBean?) {
        super.setObject(obj)
        if (obj != null){
            if (!TextUtils.isEmpty(obj.tag)) {
                tag = obj.tag
            }
        }
    }

    /**
     * With a null bean on the first draw nothing is added and the callback is never invoked.
     */
    override fun drawWithCallback(callback: IHBMapApiCallback?) {
        super.drawWithCallback(callback)
        if (mMarker == null) {
            val markerOptions = createMarkerOptions()
            val cacheData = getObject()
            if (cacheData != null) {
                var icon = cacheData.iconPath

                // The selected path wins only when the bean is selected and that path is non-null;
                // otherwise iconPath is used.
                if (cacheData.isSelected){
                    if (cacheData.selectedIconPath != null){
                        icon = cacheData.selectedIconPath
                    }
                }

                getBitmapDescriptor(icon) { descriptor: BitmapDescriptor? ->
                    // the item may have been removed while the icon was loading
                    if (releaseState.get()){
                        return@getBitmapDescriptor
                    }
                    // an earlier draw already created the marker, so only update it
                    if (mMarker != null) {
                        updateCover(callback)
                        return@getBitmapDescriptor
                    }
                    // The fallback order is the loaded descriptor, then the bean's defaultIconPath
                    // under flutter_assets, then the bundled default drawable.
                    var icon: BitmapDescriptor? = descriptor
                    if (icon == null){
                        icon =  BitmapDescriptorFactory.fromAsset(
                            "flutter_assets/${cacheData.defaultIconPath}")
                    }
                    if (icon == null) {
                        icon =  BitmapDescriptorFactory.fromResource(R.drawable.moped_ebike_default)
                    }

                    if (icon != null) {
                        markerOptions?.icon(icon)
                    }

                    // The marker is assigned only inside the icon callback, so until it fires
                    // mMarker stays null and a second draw would start another icon load.
                    mMarker = aMap.addMarker(markerOptions)

                    // The factory picks the animation by animType; a null result skips the
                    // animation.
                    if (cacheData.isShowAnim){
                        val anim = HBFMapMarkerAnimationFactory.getAnimation(cacheData.animType)
                        anim?.showAnimation(aMap,mMarker!!,Handler(Looper.getMainLooper()))

                    }

                    // Storing the bean on the marker lets code that holds only the Marker read
                    // back its data.
                    mMarker?.`object` = cacheData
                    mMarker?.setClickable(cacheData.isClickable)

                    // The info window and selectMarker follow isSelected: a selected bean claims
                    // selectMarker, and an unselected one releases it only if this item held it.
                    if (cacheData.isSelected) {
                        if (cacheData.isInfoWindowEnable){
                            mMarker?.showInfoWindow()
                        }else {
                            mMarker?.hideInfoWindow()
                        }
                        selectMarker = this@MopedMapMarkerItem;
                    } else {
                        mMarker?.hideInfoWindow()
                        if (selectMarker == this@MopedMapMarkerItem) {
                            selectMarker = null;
                        }
                    }
                    // Success is reported only from inside the icon callback, after the marker has
                    // been added.
                    callback?.onResult(true)

                }
            }
        } else {
            updateCover(callback)
        }

    }

    /**
     * Flat is off so the marker faces the screen instead of lying on the map plane; with a null
     * bean the options carry no position, anchor or zIndex.
     */
    private fun createMarkerOptions(): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.setFlat(false)

        val cacheData = getObject()
        if (cacheData != null) {

            if(!TextUtils.isEmpty(cacheData.text))
                markerOptions.snippet(cacheData.text)  //图标描述，在infowindow显示

            markerOptions.infoWindowEnable(cacheData.isInfoWindowEnable)

            markerOptions.position(LatLng(cacheData.lat,cacheData.lng))
            markerOptions.anchor(cacheData.anchorX, cacheData.anchorY)

            markerOptions.zIndex(cacheData.zIndex)
        }

        return markerOptions
    }


    /**
     * Writes only the marker fields that differ from the bean, then always reloads the icon and
     * reapplies the animation and the selection in the icon callback. A null bean does nothing,
     * not even the callback.
     */
    override fun updateCover(callback: IHBMapApiCallback?) {
        val cacheData = getObject()
        if (cacheData != null) {

            val isTextEmpty = TextUtils.isEmpty(cacheData.text)

            // An empty text keeps the old snippet instead of clearing it.
            if (!isTextEmpty) {
                if (mMarker?.snippet != cacheData.text) {
                    mMarker?.snippet = cacheData.text
                }
            }

            if (mMarker?.isInfoWindowEnable != cacheData.isInfoWindowEnable){
                mMarker?.isInfoWindowEnable = cacheData.isInfoWindowEnable
            }

            // Uses exact double comparison, so any change in lat or lng moves the marker; with a
            // null marker the test is also true, but the safe call skips the write.
            if (mMarker?.position?.latitude != cacheData.lat || mMarker?.position?.longitude != cacheData.lng) {
                mMarker?.position = LatLng(cacheData.lat,cacheData.lng)

            }

            if (mMarker?.anchorU != cacheData.anchorX || mMarker?.anchorV != cacheData.anchorY) {
                mMarker?.setAnchor(cacheData.anchorX,cacheData.anchorY)
            }
            mMarker?.`object` = this.getObject()
            mMarker?.setClickable(cacheData.isClickable)

            // Applies the same icon rule as the first draw: the selected path only when the bean
            // is selected and that path is non-null.
            var icon = if (cacheData.isSelected && cacheData.selectedIconPath != null) cacheData.selectedIconPath else cacheData.iconPath
            getBitmapDescriptor(icon) { descriptor: BitmapDescriptor? ->
                mMarker?.setIcon(descriptor)

                // The animation replays on every update while isShowAnim is true, not only on the
                // first draw.
                if (cacheData.isShowAnim){
                    val anim = HBFMapMarkerAnimationFactory.getAnimation(cacheData.animType)
                    mMarker?.let { anim?.showAnimation(aMap,it,Handler(Looper.getMainLooper())) }
                }

                if (cacheData.isSelected) {
                    if (cacheData.isInfoWindowEnable){
                        mMarker?.showInfoWindow()
                    }else {
                        mMarker?.hideInfoWindow()
                    }
                    selectMarker = this@MopedMapMarkerItem
                } else {
                    mMarker?.hideInfoWindow()
                    if (selectMarker == this@MopedMapMarkerItem) {
                        selectMarker = null;
                    }
                }

                callback?.onResult(true)

            }
        }
    }


    /**
     * Sets alpha to 0, then after 500 ms fades the marker in over 300 ms, moves it toward the
     * point 50 screen pixels above it, and scales it from 1.3 to 1.0 over 1500 ms, all started
     * together. The projection is read when the delayed task runs, so the 50 px offset uses the
     * camera at that moment.
     */
    private fun showAnimation(isShowAnim: Boolean, marker: Marker) {
        if (!isShowAnim) {
            return
        }
        marker.alpha = 0f

        handler.postDelayed({
            // false keeps each child's own interpolator instead of sharing one across the set.
            val animationSet = AnimationSet(false)

            val alphaAnimation = AlphaAnimation(0f, 1f) as Animation
            alphaAnimation.setDuration(300)
            alphaAnimation.setInterpolator(EarlyRiseInterpolator())
            animationSet.addAnimation(alphaAnimation)

            val projection = aMap.projection
            val point = projection.toScreenLocation(marker.position)
            val pointCopy = Point(point.x, point.y - 50)
            val latLng = projection.fromScreenLocation(pointCopy)
            val translateAnimation =  TranslateAnimation(latLng) as Animation

            translateAnimation.setInterpolator(ElasticHalfInterpolator())
            translateAnimation.setDuration(300)
            animationSet.addAnimation(translateAnimation)

            val scaleAnimation = ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f) as Animation
            scaleAnimation.setDuration(1500)
            scaleAnimation.setInterpolator(ElasticOutInterpolator(0.3f))

            animationSet.addAnimation(scaleAnimation)
            marker.setAnimation(animationSet)
            marker.startAnimation()

        },500)


    }

    /**
     * Always returns true. With a marker present it hides the info window and removes the marker;
     * otherwise it sets releaseState so that a pending draw callback returns early.
     */
    override fun removeFromMap(): Boolean {
        if (mMarker != null) {
            mMarker!!.hideInfoWindow()
            mMarker!!.remove()
            mMarker = null
            handler.removeCallbacksAndMessages(this)
        } else{
            releaseState.set(true)
        }
        return true
    }

    override fun setPosition(positionData: Array<PositionData>) {
        this.positionData = positionData
    }

    /**
     * False while no marker has been drawn yet or after it was removed.
     */
    override fun isVisible(): Boolean {
        return mMarker?.isVisible ?: false
    }

    /**
     * Unclicks the current holder first, which may be this item, then claims selectMarker before
     * the icon loads. The selected icon is preferred; when info windows are disabled,
     * doOnClickAction(2) loads the selected icon again and hides the window.
     */
    override fun onClick() {
        if (selectMarker != null) {
            selectMarker!!.unClick()
        }
        selectMarker = this

        val cacheData = getObject()
        if (cacheData != null) {
            var iconPath = if (cacheData.selectedIconPath != null) {
                cacheData.selectedIconPath
            } else {
                cacheData.iconPath
            }

            getBitmapDescriptor(iconPath) { descriptor: BitmapDescriptor? ->

                mMarker?.apply {
                    setIcon(descriptor)
                    if (cacheData.isInfoWindowEnable){
                        showInfoWindow()
                    }else {
                        doOnClickAction(2)
                    }
                }

            }
        }
    }

    override fun unClick() {
        doOnClickAction(1)

    }

    /**
     * clickType 1 restores the normal icon and 2 applies the selected one; any other value does
     * nothing. In async mode the shared single-thread executor runs the tasks in the order they
     * were submitted, and exceptions raised while scheduling or running synchronously are
     * swallowed.
     */
    private fun doOnClickAction(clickType: Int?) {
        try {
            if (HBMapConfigManager.getInstance().isDrawAsync()) {
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = SingleExecutorUtil.getInstance().getSingle()
                }
                singleThreadExecutor?.execute({
                    doOnClick(clickType)
                })

            } else {
                doOnClick(clickType)
            }
        } catch (e: Exception) {
        }

    }

    private fun doOnClick(clickType: Int?) {

        when (clickType) {
            1 -> {
                try {
                    val cacheData = getObject()
                    // Returns without touching selectMarker when there is no normal icon path.
                    if (cacheData == null || cacheData.iconPath == null) {
                        return
                    }

                    // The selection is cleared before the icon reload, only if this item is
                    // still the one held in selectMarker.
                    if (selectMarker == this@MopedMapMarkerItem) {
                        selectMarker = null
                    }

                    getObject()?.apply {
                        getBitmapDescriptor(iconPath) { descriptor: BitmapDescriptor? ->
                            mMarker?.apply {
                                setIcon(descriptor)
                                hideInfoWindow()
                            }

                        }

                    }
                } catch (e: Exception) {

                }

            }

            2 -> {
                try {
                    val cacheData = getObject()
                    // A missing selectedIconPath leaves the marker as it is.
                    if (cacheData == null || cacheData.selectedIconPath == null) {
                        return
                    }
                    getObject()?.let { data ->
                        getBitmapDescriptor(data.selectedIconPath) { descriptor: BitmapDescriptor? ->

                            mMarker?.apply {
                                setIcon(descriptor)
                                // The info window is shown or hidden to match the bean's
                                // isInfoWindowEnable flag once the selected icon is set.
                                if (data.isInfoWindowEnable){
                                    showInfoWindow()
                                }else {
                                    hideInfoWindow()
                                }
                            }

                        }

                    }

                } catch (e: Exception) {

                }

            }
        }
    }
}
