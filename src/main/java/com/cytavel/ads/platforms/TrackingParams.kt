/*
 * Builds the string maps of third-party and tracker parameters for a creative, putting an empty
 * string in place of each missing value.
 */
package com.cytavel.ads.platforms

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

fun buildThirdPartyParams(creativeBean: HBAdCreativeBean): HashMap<String, String> {
    // 具体广告bean对第三方外部埋点要求
    val reqThirParams = creativeBean._extTrackerParams
    // Only the AdAlliance partner with non-null extra tracker params gets a copy of those params;
    // every other creative gets the fields built below.
    if (creativeBean.thirdPartner == "AdAlliance" && reqThirParams != null) {
        return HashMap(reqThirParams)
    }
    return HashMap<String, String>().also {
        it["third_partner"] = creativeBean.thirdPartner ?: ""
        it["third_app_id"] = creativeBean._outAdPlInfo?.findSlotAppId() ?: ""
        it["third_slot_id"] = creativeBean._outAdPlInfo?.findSlotAdId() ?: ""

        val findMediaExtraInfo = creativeBean._outAdPlInfo?.findMediaExtraInfo()
        // 直播广告入参
        if (findMediaExtraInfo?.proType == "2") {
            it["third_if_live_ads"] = "0"
            // The coupon flag is "0" when the coupon reports hasCoupon true and "1" otherwise,
            // which includes having no coupon at all.
            it["third_if_coupon_expouse"] = (if (findMediaExtraInfo.coupon?.hasCoupon == true) "0" else "1")
            it["third_live_coupon_type"] = (findMediaExtraInfo.coupon?.type?.toString() ?: "")
        }
    }
}

fun buildTrackerParams(creativeBean: HBAdCreativeBean): HashMap<String, String> {
    return HashMap<String, String>().also {
        // With no tracker the result is an empty map.
        creativeBean.tracker?.let { trackerBean ->
            it["create_id"] = trackerBean.create_id ?: ""
            it["task_id"] = trackerBean.task_id ?: ""
            it["child_task_id"] = trackerBean.child_task_id ?: ""
            it["task_name"] = trackerBean.task_name ?: ""
            it["child_task_name"] = trackerBean.child_task_name ?: ""
            it["params"] = trackerBean.params ?: ""
        }
    }
}
