package com.cytavel.vehicle.ui.publicreview.model.entity

import org.codehaus.jackson.annotate.JsonIgnore

/**
 * desc   : 评价展示信息实体
 *
 */
class ReviewInfoEntity(
    var qid: String = "",
    var desc: String = "",
    var selectIndex: Int = -1,
    var style: String = "",
    var chooses: List<ChooseInfo>? = null,
    /**
     * 以下为请求参数，JsonIgnore 不参与序列化
     */
    @JsonIgnore
    var bizType: String = "",
    @JsonIgnore
    var orderGuid: String = "",
    @JsonIgnore
    var positionCode: Int = 1,
    @JsonIgnore
    var userType: Int = 1,
    @JsonIgnore
    var journeyLineId: String = "",
    @JsonIgnore
    var paxOrderIdList: List<String>? = null,
    @JsonIgnore
    var source: Int? = null,
    @JsonIgnore
    var hitchRate: Int? = null,
    @JsonIgnore
    var packageId: String? = null
)
