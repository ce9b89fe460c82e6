/*
 * Singleton that builds review request bodies and sends them through ReviewApi instances cached by
 * business type. getApi builds the Retrofit for a bizType through GatewayRouter on first use and
 * then reuses it. Both public suspend functions branch on bizType "ecotaxi". That type uses the
 * Eco request classes, which carry fewer fields and put orderGuid into journeyGuid; every other
 * type uses the general request classes. Each call is awaited with awaitWithFlags, which receives
 * the optional callback.
 */
package com.cytavel.vehicle.ui.publicreview

import com.cytavel.gateway.GatewayRouter
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitWithFlags
import com.cytavel.networking.http.core.callback.BaseCallback
import com.cytavel.vehicle.ui.publicreview.model.api.EcoGetReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.EcoOptReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.GetReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.OptReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewParamEntity

/**
 * 公共评价数据访问类
 */

object ReviewRepository {
    /**
     * Keyed by bizType and never cleared. For example, two calls with the same bizType share one
     * ReviewApi, while a new bizType triggers one more createRetrofit call.
     */
    private val apiCache = HashMap<String, ReviewApi>()

    private fun getApi(bizType: String): ReviewApi {
        return apiCache[bizType] ?: GatewayRouter.getInstance().createRetrofit(bizType).create(ReviewApi::class.java).also {
            apiCache[bizType] = it
        }
    }


    /**
     * 公共评价获取
     */
    suspend fun getReviewInfo(reviewParam: ReviewParamEntity, callBack: BaseCallback? = null): HiResponse<ReviewInfoEntity> {
        // The eco branch sends only positionCode and orderGuid. userType, journeyLineId,
        // paxOrderIdList, usedHelloNavigator, source, hitchRate and packageId from reviewParam are
        // not sent for "ecotaxi".
        return if (reviewParam.bizType == "ecotaxi") {
            val request = EcoGetReviewInfoRequest().apply {
                this.positionCode = reviewParam.positionCode
                this.journeyGuid = reviewParam.orderGuid
            }
            getApi(reviewParam.bizType).fetchEcoReviewInfo(request).awaitWithFlags(callBack)
        } else {
            val request = GetReviewInfoRequest().apply {
                this.orderGuid = reviewParam.orderGuid
                this.positionCode = reviewParam.positionCode
                this.userType = reviewParam.userType
                this.journeyLineId = reviewParam.journeyLineId
                this.paxOrderIdList = reviewParam.paxOrderIdList
                this.usedHelloNavigator = reviewParam.usedHelloNavigator
                this.source = reviewParam.source
                this.hitchRate = reviewParam.hitchRate
                this.packageId = reviewParam.packageId
            }
            getApi(reviewParam.bizType).fetchReviewInfo(request).awaitWithFlags(callBack)
        }
    }

    /**
     * 公共评价提交
     */
    suspend fun optReviewInfo(
        bizType: String,
        orderGuid: String,
        userType: Int,
        qid: String = "",
        selectIndex: Int = -1,
        problemStyle: String,
        positionCode: Int = 1,
        journeyLineId: String = "",
        paxOrderIdList: List<String>? = null,
        callBack: BaseCallback? = null,
        source: Int? = null,
        hitchRate: Int? = null,
        packageId: String? = null
    ): HiResponse<Any?> {
        // The eco branch renames qid to problemGuid and selectIndex to problemChoiceIndex, and
        // drops userType, journeyLineId, paxOrderIdList, source, hitchRate and packageId. With the
        // defaults, an eco submit sends problemGuid "", problemChoiceIndex -1 and positionCode 1.
        return if (bizType == "ecotaxi") {
            val request = EcoOptReviewInfoRequest().apply {
                this.journeyGuid = orderGuid
                this.positionCode = positionCode
                this.problemGuid = qid
                this.problemStyle = problemStyle
                this.problemChoiceIndex = selectIndex
            }
            getApi(bizType).submitEcoOptReviewInfo(request).awaitWithFlags(callBack)
        } else {
            val request = OptReviewInfoRequest().apply {
                this.orderGuid = orderGuid
                this.qid = qid
                this.selectIndex = selectIndex
                this.problemStyle = problemStyle
                this.positionCode = positionCode
                this.userType = userType
                this.journeyLineId = journeyLineId
                this.paxOrderIdList = paxOrderIdList
                this.source = source
                this.hitchRate = hitchRate
                this.packageId = packageId
            }
            return getApi(bizType).submitOptReviewInfo(request).awaitWithFlags(callBack)
        }
    }
}
