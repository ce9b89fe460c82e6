package com.cytavel.map.collection2

import com.cytavel.map.ubt.event.MapCustomEvent

internal object CollectionLoggers {

    /**
     * Each call builds a fresh event object under a fixed event name.
     */
    fun collectionLogger() = MapCustomEvent("map.collection")

    fun exceptionLogger() = MapCustomEvent("map.collection.exception")

}
