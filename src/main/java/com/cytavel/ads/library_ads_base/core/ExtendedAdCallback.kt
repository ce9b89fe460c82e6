/*
 * Adds a reward event to the full AdCallback set of events.
 */
package com.cytavel.ads.library_ads_base.core

interface ExtendedAdCallback<T> : AdCallback<T> {
    fun onReward()
}
