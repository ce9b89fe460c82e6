/*
 * Each call builds a new custom event, one for collection and one for collection exceptions.
 */
package com.cytavel.map.collection2

import com.cytavel.map.ubt.event.HLMapCustomEvent

internal object CollectionLoggers {

    fun collectionLogger() = HLMapCustomEvent("map.collection")

    fun exceptionLogger() = HLMapCustomEvent("map.collection.exception")

}
