/*
 * Base for events that leaves eventType to subclasses and reports no click URL and no params
 * unless they are overridden.
 */
package com.cytavel.ads.event

abstract class AbstractAdEvent(

) : AdEvent {

    override val clickUrl: String?
        get() = null

    override val params: Map<String, Any>?
        get() = null
}
