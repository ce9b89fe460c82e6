/*
 * Callback contract an ad platform adapter implements for tracker, request and show events.
 */
package com.cytavel.ads.platforms

import com.cytavel.ads.base.ITracker

interface PlatformAdapter {
    fun attachTracker(tracker: ITracker?)
    fun onAdRequested()
    fun onAdShown()
}
