/*
 * Receives interactive ad outcomes, either as AdResult objects or as plain messages.
 */
package com.cytavel.ads.base

import com.cytavel.ads.event.AdResult

interface AdInteractiveListener {

    fun onInteractiveEvent(result: AdResult)

    fun onInteractiveMessage(message: String)
}
