/*
 * Click callback that receives one AdEvent instead of an index and creative.
 */
package com.cytavel.ads.base

import com.cytavel.ads.event.AdEvent

interface AdClickListenerV2 {

    fun onAdClicked(clickAdapter: AdEvent)

}
