/*
 * Request model for saving a user's answer to one review problem of a journey, identified by
 * journeyGuid and problemGuid.
 */
package com.cytavel.vehicle.ui.publicreview.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.ui.publicreview.model.entity.VehicleApiModel

/**
 * desc   : 发送用户点评接口
 *
 */
@ActionValue("taxi.public.review.save")
class EcoOptReviewInfoRequest : VehicleApiModel() {
    var journeyGuid: String = ""
    var problemGuid: String = ""
    /**
     * Starts at -1, the same default that ReviewInfoEntity gives selectIndex, until a caller sets
     * a choice.
     */
    var problemChoiceIndex: Int = -1
    var problemStyle: String = ""
    var positionCode: Int = 1
    var userType: Int = 1
}
