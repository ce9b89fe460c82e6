/*
 * Requests the front blacklist under the hello.lbs.front.black action, with BlackListArg1 in arg1;
 * method starts null and is not filled from GET_FRONT_BLACKLIST_METHOD here.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.blacklist.BlackListArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.front.black")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLLBSBlackListRequest : BaseRequest() {
    var method: String? = null
    var arg1: BlackListArg1? = null
    var arg0: String? = null

    companion object {
        const val GET_FRONT_BLACKLIST_METHOD = "getFrontBlacklist"
    }
}
