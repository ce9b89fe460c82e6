package com.cytavel.ads.dataservice.datafetcher.request

import com.cytavel.ads.base.http.request.BaseRequest
import com.cytavel.networking.http.core.ActionValue

/** Asks the server for the Xiaomi app-store link of a package (`dispatchPackage.customerParams.packageName`). */
@ActionValue("adx.ssp.xiaomiAppStoreLink")
class XiaomiAppStoreLinkRequest(val params: Map<String, Any>?) : BaseRequest()
