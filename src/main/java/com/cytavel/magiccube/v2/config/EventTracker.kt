/*
 * Analytics sink for the engine. CubeManager.getEventTracker supplies it, taking it from
 * CubeTracker or from ComponentFactory.createTracker. Every method takes a mutable string map of
 * extra parameters.
 */
package com.cytavel.magiccube.v2.config

interface EventTracker {

    fun trackEvent(page: String, category: String, eventId: String, params: HashMap<String, String>)

    fun trackPage(page: String, refer: String, params: HashMap<String, String>)

    fun trackError(message: String, where: String, params: HashMap<String, String>)

    fun trackClick(page: String, refer: String, params: HashMap<String, String>)

     /**
      * The only variant that carries a numeric count along with the action and label.
      */
     fun trackEventDetailed(pageName: String, event: String, action: String, label: String,count:Int, params: HashMap<String,String>)
}
