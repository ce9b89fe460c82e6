/*
 * Request model for querying review info of an order; it extends BaseRequest directly, so it
 * carries no city or area codes.
 */
package com.cytavel.vehicle.ui.publicreview.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

/**
 * desc   : 获取用户点评接口
 *
 */
@ActionValue("hitch.passenger.getReviewInfo")
class GetReviewInfoRequest : BaseRequest() {
    var orderGuid: String = ""
    /**
     * packageId, usedHelloNavigator, paxOrderIdList, hitchRate and source stay null until a caller
     * assigns them.
     */
    var packageId: String? = null
    var positionCode: Int = 1
    var journeyLineId: String? = ""
    var userType: Int? = 1
    var usedHelloNavigator: Boolean? = null
    var paxOrderIdList: List<String>? = null
    var hitchRate: Int? = null
    var source: Int? = null
}
