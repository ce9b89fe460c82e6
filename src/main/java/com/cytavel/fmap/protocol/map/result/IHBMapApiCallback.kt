/*
 * A single-method callback; an implementation must accept null as well as a result of any type.
 */
package com.cytavel.fmap.protocol.map.result

/**
 * Answer of one map command (see HBMapApiHandler): the result object, or null when there is none.
 */
interface IHBMapApiCallback {

    fun onResult(res: Any?)
}
