/*
 * Request model for fetching a journey's public review, keyed by journeyGuid, which also carries
 * the city and area codes set by VehicleApiModel.
 */
package com.cytavel.vehicle.ui.publicreview.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.ui.publicreview.model.entity.VehicleApiModel

/**
 * desc   : 获取用户运营点评接口
 *
 */
@ActionValue("taxi.public.review.query")
class EcoGetReviewInfoRequest : VehicleApiModel() {
    var journeyGuid: String = ""
    var positionCode: Int = 1
    var userType: Int = 1
}
