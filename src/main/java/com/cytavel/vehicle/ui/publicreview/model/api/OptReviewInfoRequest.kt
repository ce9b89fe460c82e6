/*
 * Request model for submitting a selected review answer; its constructor parameters mirror the
 * qid, selectIndex, style and request fields of ReviewInfoEntity.
 */
package com.cytavel.vehicle.ui.publicreview.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

/**
 * desc   : 发送用户点评接口
 *
 */
@ActionValue("hitch.passenger.optReview")
class OptReviewInfoRequest(
    var qid: String = "",
    var selectIndex: Int = -1,
    var orderGuid: String = "",
    var problemStyle: String = "",
    var positionCode: Int = 1,
    var userType: Int = 1,
    var source: Int? = null,
    var hitchRate: Int? = null,
    var packageId: String? = null
) : BaseRequest() {
    /**
     * These two fields sit outside the constructor, so callers must assign them after
     * construction.
     */
    var paxOrderIdList: List<String>? = null
    var journeyLineId: String = ""
}
