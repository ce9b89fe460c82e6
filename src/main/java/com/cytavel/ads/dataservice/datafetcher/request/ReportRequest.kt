package com.cytavel.ads.dataservice.datafetcher.request

import com.cytavel.ads.base.http.request.BaseRequest
import com.cytavel.ads.base.http.request.info.ImpCallBackInfos
import com.cytavel.networking.http.core.ActionValue

/** A batch of creative callbacks (exposures, clicks), grouped by slot. */
@ActionValue("adx.ssp.callback")
class ReportRequest(val impCallBackInfos: List<ImpCallBackInfos>) : BaseRequest()
