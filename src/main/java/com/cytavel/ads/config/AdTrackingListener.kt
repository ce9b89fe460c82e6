/*
 * Receives tracking events plus common parameters; the exposure and click calls default to a null
 * map, and the click call has an empty default body.
 */
package com.cytavel.ads.config

interface AdTrackingListener {

    fun addCommonParams(params: HashMap<String, String>)

    fun trackEvent(pointId: String, categoryId: String, map: HashMap<String, String>?)

    fun addAdViewModelExposeEvent(pointId: String, categoryId: String, map: HashMap<String, String>? = null)

    fun addAdViewClickEvent(pointId: String, categoryId: String, map: HashMap<String, String>? = null) {

    }
}
