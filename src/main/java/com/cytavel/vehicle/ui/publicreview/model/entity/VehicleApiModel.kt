/*
 * A BaseRequest that reads cityCode and adCode from getCityCode and getAdCode whenever an instance
 * is constructed.
 */
package com.cytavel.vehicle.ui.publicreview.model.entity

import com.cytavel.networking.http.core.BaseRequest
import com.cytavel.vehicle.ui.utils.getAdCode
import com.cytavel.vehicle.ui.utils.getCityCode

open class VehicleApiModel : BaseRequest() {
    open var cityCode: String = getCityCode()
    open var adCode: String = getAdCode()
}
