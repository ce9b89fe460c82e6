/*
 * Request that queries signing records, filtered by the scene strings in sceneList, which starts
 * as an empty list.
 */
package com.cytavel.allpay.sign.model.api

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("user.sign.record")
class CheckSignResultRequest : BaseAllPayApiModel() {
    // 签约场景列表
    var sceneList = listOf<String>()
}
