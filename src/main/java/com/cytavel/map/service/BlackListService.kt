/*
 * Builds a signed blacklist request from BlackListParams and sends it through MapRequestExecutor.
 * It returns a BlackListResult holding the params, any returned blacklist, and the response code
 * and message. submitBlackList separately replaces the list kept by BlackListManager.
 */
package com.cytavel.map.service

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.blacklist.BlackListArgs
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.blacklist.BlackListManager
import com.cytavel.map.model.blacklist.BlackListParams
import com.cytavel.map.model.blacklist.BlackListResult
import com.cytavel.map.model.blacklist.BlackListArg1
import com.cytavel.map.model.net.api.HLLBSBlackListRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BlackListService {

    suspend fun fetchBlackList(params:BlackListParams):BlackListResult{
        return BlackListResult().apply {
            this.params = params

            val args = BlackListArgs(params.method,params.version,params.extra).run { GsonUtils.toJson(this) }
            val timestamp = System.currentTimeMillis().toString()
            // The same timestamp goes into both the signature and the sign block. The signature
            // covers the exact JSON string sent as arg0, with businessIdentifier passed as the
            // secret key.
            val sign = BlackListArg1(params.appKey, timestamp,"ANDROID_SDK", SignatureHelper.md5Signature(args, params.businessIdentifier, timestamp))

            val request = HLLBSBlackListRequest().apply {
                arg0= args
                arg1= sign
                method = "getFrontBlacklist"

            }

            val response =MapRequestExecutor.lbsBlackList(request)

            withContext(Dispatchers.Default){
                // blackList is assigned only when the call succeeds and both nested data levels
                // are non-null; otherwise it keeps the default from BlackListResult.
                if (response.isSuccess && null != response.data) {
                    response.data?.run {
                        this.data?.run {
                            blackList = this.blacklist
                        }
                    }


                }

            }
            try {
                // Set whether or not the call succeeded, and a null message becomes an empty
                // string.
                errorInfo= HLLBSErrorInfo(response.code, response.msg?: "")
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    fun submitBlackList(blackList:MutableList<BlackListItem>){
        BlackListManager.replaceBlackList(blackList)
    }
}
