/*
 * Abstract splash adapter: BaseAdAdapter event reporting plus the SplashTag marker type.
 */
package com.cytavel.ads.library_ads_base.adapter.splash

import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.core.AdRequestInfo

abstract class SplashAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), SplashTag
