/*
 * Base for map cover items. It holds the Android context, a mutable tag, the AMap the item draws
 * on, and one generic payload object that subclasses turn into map graphics. The payload and tag
 * are stored here and read back through getObject and getTag. Icon loading is passed on to the
 * shared icon manager.
 */
package com.cytavel.fmap.amap.api.cache.base

import android.content.Context

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.cytavel.fmap.amap.common.MopedMapIconManager
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

abstract class BaseMopedMapCoverItem<T>(
    protected val context: Context,
    private var tag: String,
    protected var aMap: AMap
) : IMopedMapCoverItem<T> {
    /**
     * Payload that subclasses read when they build their map shapes; it stays null until setObject
     * is called.
     */
    private var obj: T? = null

    override fun setObject(obj: T?) {
        this.obj = obj
    }

    override fun getObject(): T? {
        return obj
    }

    override fun getTag(): String {
        return tag
    }

    override fun setTag(tag: String) {
        this.tag = tag
    }

    override fun draw() {
        aMap ?: throw RuntimeException("call draw before you need to call init")
    }

    override fun drawWithCallback(callback: IHBMapApiCallback?) {
        aMap ?: throw RuntimeException("call draw before you need to call init")
    }

    /**
     * The icon is converted with this item's context, and the result comes back through the
     * callback, possibly as null.
     */
    protected fun getBitmapDescriptor(icon: MopedMapIConBean, callback: (BitmapDescriptor?) -> Unit) {
        MopedMapIconManager.getBitmapDescriptor(context, icon, callback)
    }
}
