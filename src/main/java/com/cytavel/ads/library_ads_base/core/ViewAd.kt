/*
 * Base class for ads that supply a View to callers, which may be null.
 */
package com.cytavel.ads.library_ads_base.core

import android.view.View
import com.cytavel.ads.library_ads_base.adapter.commons.AdLifecycle

abstract class ViewAd(adResultAdapter: AdLifecycle) : BaseAdResult(adResultAdapter) {

    abstract fun getView(): View?
}
