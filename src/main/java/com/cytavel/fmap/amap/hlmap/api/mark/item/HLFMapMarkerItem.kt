/*
 * Puts one moped marker on an HLMap from a MopedMapMarkBean and keeps that marker in step with the
 * bean. drawWithCallback builds the marker the first time and hands later calls to updateCover.
 * Both pick an icon path, resolve it through getBitmapDescriptor, then apply icon, animation and
 * info window inside its callback and report success there. The companion field selectMarker is
 * shared by every instance and holds one selected item; drawing, updating, onClick and deselection
 * set or clear it. removeFromMap takes the marker off the map, and if it runs before the first
 * icon callback it sets releaseState so that callback adds nothing.
 */
package com.cytavel.fmap.amap.hlmap.api.mark.item

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cytavel.fmap.amap.HBMapConfigManager
import com.cytavel.fmap.amap.hlmap.api.cache.base.BaseHLFMapCoverItem
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.anim.HBFMapMarkerAnimationFactory
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.fmap.protocol.utils.SingleExecutorUtil
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptorFactory
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.Marker
import com.cytavel.map.maps.model.MarkerOptions
import com.cytavel.map.maps.model.animation.HLAnimation
import com.cytavel.map.maps.model.animation.HLAnimationSet
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.mapbundle.cover.easing.EarlyRiseInterpolator
import com.cytavel.mapbundle.cover.easing.ElasticHalfInterpolator
import com.cytavel.mapbundle.cover.easing.ElasticOutInterpolator
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class HLFMapMarkerItem(context: Context, hlMap: HLMap) :
    BaseHLFMapCoverItem<MopedMapMarkBean>(context, "Marker", hlMap), IHLFMapCoverMarker {

    /**
     * The map marker this item owns. It is null until the first icon callback in drawWithCallback
     * adds it, and null again after removeFromMap; every other use goes through safe calls, so
     * those calls do nothing while it is null.
     */
    private var mMarker: Marker? = null
    private var positionData: Array<PositionData>? = null
    /**
     * Taken from SingleExecutorUtil on the first asynchronous click action and reused after that.
     */
    private var singleThreadExecutor: ExecutorService? = null
    /**
     * Main-looper handler; doOnClick uses it to move the selectMarker check onto the main thread
     * when it runs on the executor.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set by removeFromMap when no marker exists yet, so a pending first-draw icon callback
     * returns without adding a marker.
     */
    private val releaseState = AtomicBoolean(false)

    override fun setObject(obj: MopedMapMarkBean?) {
        super.setObject(obj)
        // A null bean or an empty tag skips setTag, so whatever tag was set before stays.
        if (obj != null && !TextUtils.isEmpty(obj.tag)) {
            setTag(obj.tag)
        }
    }

    override fun drawWithCallback(callback: IHBMapApiCallback?) {
        super.drawWithCallback(callback)
        //如果不存在就绘制
        if (mMarker == null) {
            // On first draw the options are filled from the bean now, while the icon and the
            // marker itself are added later in the descriptor callback.
            val options = createMarkerOptions()
            getObject()?.apply {
                // Example: isSelected true with selectedIconPath null falls back to iconPath,
                // which is the same rule updateCover uses.
                val iconUrl = if (isSelected && selectedIconPath != null) {
                    selectedIconPath
                }else {
                    iconPath
                }
                getBitmapDescriptor(iconUrl) { descriptor ->
                    if (releaseState.get()) return@getBitmapDescriptor
                    // Icon fallback order is the resolved descriptor, then the asset
                    // flutter_assets/<defaultIconPath>, then the built-in moped_ebike_default
                    // drawable.
                    var resultDescriptor = descriptor
                    if (resultDescriptor == null){
                        resultDescriptor = BitmapDescriptorFactory.fromAsset("flutter_assets/$defaultIconPath")
                    }
                    if (resultDescriptor == null){
                        resultDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.moped_ebike_default)
                    }

                    resultDescriptor?.let {
                        options.icon(it)
                    }

                    // Removes any marker that an earlier overlapping draw callback added, so this
                    // item keeps a single marker on the map.
                    mMarker?.remove()
                    mMarker = hlMap.addMarker(options)
                    //是否展示动画
                    if (isShowAnim) {
                        val mopedMapMarkerAnimation = HBFMapMarkerAnimationFactory.getAnimation(animType)
                        // mMarker was assigned from addMarker on the line above, so the non-null
                        // assertion relies on addMarker returning a marker.
                        mopedMapMarkerAnimation?.showAnimation(hlMap, mMarker!!, Handler(Looper.getMainLooper()))
                    }
                    // The marker's object is the bean itself, because this inside apply is the
                    // bean.
                    mMarker?.setObject(this)
                    mMarker?.setClickable(isClickable)
                    // A selected item shows its info window only when enabled and takes
                    // selectMarker. An unselected item hides the window and clears selectMarker
                    // only if it held it, so another item's selection survives.
                    if(isSelected) {
                        if(isInfoWindowEnable) {
                            mMarker?.showInfoWindow()
                        }else{
                            mMarker?.hideInfoWindow()
                        }
                        selectMarker = this@HLFMapMarkerItem
                    } else {
                        mMarker?.hideInfoWindow()
                        if(selectMarker == this@HLFMapMarkerItem) {
                            selectMarker = null
                        }
                    }

                    // Success is reported only from inside the icon callback; with no bean set,
                    // the callback is never reached.
                    callback?.onResult(true)
                }
            }
        } else {
            // A marker already exists, so the bean's current values are applied to it in place.
            updateCover(callback)
        }
    }

    /**
     * create mark options
     */
    private fun createMarkerOptions(): MarkerOptions {
        // Flat is always off. The snippet is set only for non-empty text, and position, anchor and
        // z-index come straight from the bean.
        val options = MarkerOptions()
        options.setFlat(false)
        getObject()?.apply {
            if (!TextUtils.isEmpty(text)) {
                options.snippet(text)
            }
            options.infoWindowEnable(isInfoWindowEnable)
            options.position(LatLng(lat, lng))
            options.anchor(anchorX, anchorY)
            options.zIndex(zIndex)
        }
        return options
    }

    /**
     * update mark
     */
    override fun updateCover(callback: IHBMapApiCallback?) {
        // Each property changes only when it differs from the marker's current value. With no bean
        // nothing happens and the callback is not called.
        getObject()?.apply {
            // Empty text never clears a snippet that was set before.
            if (!TextUtils.isEmpty(text) && mMarker?.snippet != text) {
                mMarker?.snippet = text
            }
            if (mMarker?.isInfoWindowEnable != isInfoWindowEnable) {
                mMarker?.isInfoWindowEnable = isInfoWindowEnable
            }
            // Example: with the marker at (1.0, 2.0) and the bean at (1.0, 2.5), the longitude
            // differs, so a new LatLng is set.
            if (!(mMarker?.position?.latitude == lat && mMarker?.position?.longitude == lng)) {
                mMarker?.position = LatLng(lat, lng)
            }
            if (!(mMarker?.anchorU == anchorX && mMarker?.anchorV == anchorY)) {
                mMarker?.setAnchor(anchorX, anchorY)
            }
            mMarker?.setObject(getObject())
            mMarker?.setClickable(isClickable)
            val iconUrl = if (isSelected) {
                selectedIconPath ?: iconPath
            }else {
                iconPath
            }

            // Unlike the first draw there is no default-icon fallback here: the descriptor goes to
            // setIcon as given, and the animation replays on every update while isShowAnim is on.
            getBitmapDescriptor(iconUrl) {
                mMarker?.setIcon(it)
                //是否展示动画
                if (isShowAnim) {
                    val mopedMapMarkerAnimation = HBFMapMarkerAnimationFactory.getAnimation(animType)
                    mMarker?.let { marker ->
                        mopedMapMarkerAnimation?.showAnimation(hlMap, marker, Handler(Looper.getMainLooper()))
                    }
                }
                // The selection handling matches the first draw.
                if(isSelected) {
                    if(isInfoWindowEnable) {
                        mMarker?.showInfoWindow()
                    }else{
                        mMarker?.hideInfoWindow()
                    }
                    selectMarker = this@HLFMapMarkerItem
                } else {
                    mMarker?.hideInfoWindow()
                    if(selectMarker == this@HLFMapMarkerItem) {
                        selectMarker = null
                    }
                }
                callback?.onResult(true)
            }
        }
    }

    /**
     * show animation
     */
    private fun showAnimation(isShowAnim: Boolean, marker: Marker) {
        if (!isShowAnim) return
        marker.setAlpha(0f)
        handler.postDelayed({
            val animationSet = HLAnimationSet()
            val alphaAnimation = HLAnimation.forAlpha(0f, 1f)
            alphaAnimation.setDuration(300L)
            alphaAnimation.setInterpolator(EarlyRiseInterpolator())
            animationSet.addAnimation(alphaAnimation)
            val projection = hlMap.projection
            val screenPosition = projection.toScreenLocation(marker.position)
            val yPointF = Point(
                screenPosition.x,
                screenPosition.y - 50
            )
            val startTranslate = HLAnimation.forTranslate(projection.fromScreenLocation(yPointF), projection.fromScreenLocation(Point(screenPosition.x, screenPosition.y)))
            startTranslate.setInterpolator(ElasticHalfInterpolator())
            startTranslate.setDuration(300L)
            animationSet.addAnimation(startTranslate)
            val animationScale = HLAnimation.forScale(1.3f, 1f)
            animationScale.setDuration(1500L)
            animationScale.setInterpolator(ElasticOutInterpolator(0.3f))
            animationSet.addAnimation(animationScale)
            marker.setAnimation(animationSet)
            marker.startAnimation()
        }, 500L)
    }

    /**
     * With a marker, this hides its info window, removes it and drops the reference. Without one,
     * it sets releaseState instead. It returns true in both cases.
     */
    override fun removeFromMap(): Boolean {
        if (mMarker != null) {
            mMarker?.hideInfoWindow()
            mMarker?.remove()
            mMarker = null
            handler.removeCallbacksAndMessages(this)
            return true
        }else {
            releaseState.set(true)
        }
        return true
    }

    override fun setPosition(positionData: Array<PositionData>) {
        this.positionData = positionData
    }

    override fun isVisible(): Boolean{
        // False while no marker has been added.
        return mMarker?.isVisible ?: false
    }

    override fun onClick() {
        // Deselects the previous item through unClick, which may run on the single executor, then
        // claims selectMarker at once. If this item was already selected, its own unClick runs
        // first.
        selectMarker?.unClick()

        selectMarker = this

        getObject()?.apply {
            // Uses the selected icon when there is one, otherwise the normal icon.
            val iconUrl = selectedIconPath ?: iconPath
            val data = this

            getBitmapDescriptor(iconUrl){
                mMarker?.apply {
                    setIcon(it)
                    if(data.isInfoWindowEnable) {
                        showInfoWindow()
                    }else{
                        // With info windows disabled, the selected path runs through
                        // doOnClickAction(2). That path sets the selected icon again when
                        // selectedIconPath is non-null and hides the info window.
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
     * type: 1 取消选中, 2 选中
     */
    private fun doOnClickAction(type: Int?) {
        // Runs doOnClick on the shared single-thread executor when HBMapConfigManager reports
        // asynchronous drawing, otherwise on the calling thread. Any exception, including a
        // refused submission, is caught and dropped.
        try {
            if (HBMapConfigManager.getInstance().isDrawAsync()) {
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = SingleExecutorUtil.getInstance().single
                }
                singleThreadExecutor?.execute {
                    doOnClick(type)
                }
            } else {
                doOnClick(type)
            }
        }catch (e: Exception) {
        }
    }

    /**
     * Type 1 deselects: it clears selectMarker if this item holds it and restores iconPath. Type 2
     * selects: it sets selectedIconPath and shows or hides the info window as the bean says. A
     * null path skips its branch, and any other type does nothing.
     */
    private fun doOnClick(type: Int?) {
        //取消选中
        when(type) {
            1 -> {
                try {
                    getObject()?.apply {
                        val path = iconPath
                        path?.let {
                            // Cleared only if this item still holds the slot; off the main
                            // thread the check runs on the main thread, after the click that
                            // queued this deselect has taken the slot.
                            val clear = Runnable {
                                if (selectMarker == this@HLFMapMarkerItem) {
                                    selectMarker = null
                                }
                            }
                            // Runs the check inline when already on the main looper, otherwise
                            // posts it there, so this path touches selectMarker only on the main
                            // thread.
                            if (Looper.myLooper() == handler.looper) clear.run() else handler.post(clear)
                            getBitmapDescriptor(it) {
                                mMarker?.apply {
                                    setIcon(it)
                                    // The info window is hidden along with the icon reset,
                                    // whatever isInfoWindowEnable says.
                                    hideInfoWindow()
                                }
                            }
                        }
                    }
                }catch (e: Exception) {
                }
            }

            //选中
            2 -> {
                try {
                    getObject()?.apply {
                        val path = selectedIconPath
                        val data = this
                        path?.let {
                            getBitmapDescriptor(it) {
                                mMarker?.apply {
                                    setIcon(it)
                                    if(data.isInfoWindowEnable) {
                                        showInfoWindow()
                                    }else{
                                        hideInfoWindow()
                                    }
                                }
                            }
                        }
                    }
                }catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Lives in the companion, so one selection slot is shared by all items, even across different
     * maps.
     */
    companion object {
        //当前选中的 HLFMapMarkerItem
        @JvmStatic
        var selectMarker: HLFMapMarkerItem? = null
    }
}
