/*
 * Wraps a map object and returns it only when asked for its exact runtime class; a superclass or
 * interface yields null.
 */
package com.cytavel.fmap.protocol.map

/**
 * HBFMap核心层对象，只有实现的对象才能调用左右API，或具体地图api，使用getMap对象，来直接操作具体地图的api
 * 例如：[IHBMapApiInterfaces]
 */
class HBMap(map: Any) {
    private val sourceMap = map

    /**
     * 获得对应类型的接口对象
     */
    fun <T> getMap(cls: Class<T>): T? =
            if(sourceMap::class.java == cls){
                sourceMap as T
            } else {
                null
            }
}
