/*
 * Event sink with two overloads: with and without a payload.
 */
package com.cytavel.fmap.protocol.map.listener

interface IHBFMapSendActionToFlutter {
    fun doAction(channelId: Double, method: String)

    fun doAction(channelId: Double, method: String, args: Any?)
}
