/*
 * Loads IHBFMapSource providers through ServiceLoader on first access, keyed by viewType;
 * getMapOpt returns the matching source or null.
 */
package com.cytavel.fmap.protocol.map

import java.util.ServiceLoader

/**
 * HBFMap View管理器
 */
object HBFMapManager {

    private val mapViewList = mutableMapOf<String, IHBFMapSource>()

    init {
        val mapOpts = ServiceLoader.load(IHBFMapSource::class.java, HBFMapManager::class.java.classLoader)
        mapOpts.forEach(this::registerMapViewBuild)
    }

    private fun registerMapViewBuild(opt: IHBFMapSource) {
        // The first registration wins, and later sources with the same viewType are silently
        // ignored.
        if(!mapViewList.containsKey(opt.viewType())) {
            mapViewList[opt.viewType()] = opt
        }
    }

    fun getMapOpt(viewKey: String) =
        if(mapViewList.containsKey(viewKey)) {
            mapViewList[viewKey]
        } else {
            null
        }
}
