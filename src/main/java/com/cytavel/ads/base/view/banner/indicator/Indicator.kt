/*
 * Contract between a banner pager and its page indicator. The pager places view using params, then
 * passes it the page count and the scroll and selection events.
 */
package com.cytavel.ads.base.view.banner.indicator

import android.view.View
import android.view.ViewGroup

/**
 * Page indicator of a BannerViewPager: the pager adds [view] to its parent with [params] once
 * there is more than one page, and reports page count, scrolling and selection to it.
 */
interface Indicator {
    val view: View?
    val params: ViewGroup.LayoutParams?

    fun setPageCount(count: Int)

    fun onPageScrolled(position: Int, positionOffset: Float)

    fun onPageSelected(position: Int)
}
