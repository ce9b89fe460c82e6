package com.cytavel.vehicle.ui.publicreview.model.entity

import com.cytavel.networking.http.core.BaseRequest
import com.cytavel.vehicle.ui.utils.LocationUtils

open class VehicleApiModel : BaseRequest() {
    /**
     * City and area codes are read once when each request object is created, not when it is sent.
     */
    open var cityCode: String = LocationUtils.getCityCode()
    open var adCode: String = LocationUtils.getAdCode()
}
