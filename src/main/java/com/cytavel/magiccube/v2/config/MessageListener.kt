/*
 * Listener that is handed one action string per message.
 */
package com.cytavel.magiccube.v2.config

interface MessageListener {
    fun onMessage(action: String)
}
