/*
 * Holds the shared state of a map cover item: a mutable tag, one optional payload of type T, the
 * HLMap to draw on and the Context used to load icons. draw and drawWithCallback do nothing here,
 * so subclasses override them. Icons are resolved through HLMapIconManager, which delivers its
 * result to a lambda.
 */
package com.cytavel.fmap.amap.hlmap.api.cache.base

import android.content.Context
import com.cytavel.fmap.amap.hlmap.common.HLMapIconManager
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptor

abstract class BaseHLFMapCoverItem<T>(
    protected val context: Context,
    private var tag: String,
    protected var hlMap: HLMap
) : IHLFMapCoverItem<T> {

    /**
     * This stays null until setObject is called; subclasses read it back through getObject when
     * they build map objects.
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

    }

    override fun drawWithCallback(callback: IHBMapApiCallback?) {

    }

    protected fun getBitmapDescriptor(
        icon: MopedMapIConBean,
        callback: (BitmapDescriptor?) -> Unit
    ) {
        HLMapIconManager.getBitmapDescriptor(context, icon, callback)
    }
}
