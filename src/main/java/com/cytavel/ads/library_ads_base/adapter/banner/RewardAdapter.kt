/*
 * Abstract reward adapter: BaseAdAdapter event reporting plus the RewardTag marker type.
 */
package com.cytavel.ads.library_ads_base.adapter.banner

import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.core.AdRequestInfo

abstract class RewardAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), RewardTag
