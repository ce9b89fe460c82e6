/*
 * Extension helpers that rewrite and check ad beans. normalizeModuleIds adds an "add_" prefix to a
 * source's module ids. isAdMasterCreative tests a creative tracker's module id for that same
 * prefixed form. The other two checks gate on slot type and on linkage data.
 */
package com.cytavel.ads.trigger

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean

/**
 * 广告bean处理与校验方法
 */

const val ACTIVATE_WHEN_CLICK = "activateWhenClick"
const val EXECUTE_WHEN_CLICK = "executeWhenClick"

/**
 * Null-safe on the receiver and on ext. replace rewrites every occurrence, so "adMaster_1" becomes
 * "add_adMaster_1", and calling this a second time prefixes the id again.
 */
fun HBAdSourcesBean?.normalizeModuleIds() {
    this?.ext?.let { ext ->
        ext.moduleId = ext.moduleId?.replace("adMaster_", "add_adMaster_")
    }
    this?.ext?.let { validExt ->
        validExt.validModuleId =
            validExt.validModuleId?.replace("ad_valid_", "add_ad_valid_")
    }
}

/**
 * True only for a non-null tracker moduleId that starts with "add_adMaster_"; any null along the
 * chain gives false.
 */
fun HBAdCreativeBean?.isAdMasterCreative(): Boolean {
    return this?.tracker?.moduleId?.startsWith("add_adMaster_") == true
}

/**
 * Needs a non-empty creative list and a slot type of 1, 6 or 7; a null ext fails.
 */
fun HBAdSourcesBean?.hasCreativeOfSlot(): Boolean {
    return this?.creative?.isNotEmpty() == true
            && (this.ext?.slotType == 6
            || this.ext?.slotType == 1
            || this.ext?.slotType == 7)
}

/**
 * 联动类型为点击激活/点击执行，且无第三方合作方、附加素材完整时有效
 */
fun HBAdCreativeBean?.isLinkageValid(): Boolean =
    (this?.modeSegment?.ext?.linkageType == ACTIVATE_WHEN_CLICK
            ||this?.modeSegment?.ext?.linkageType == EXECUTE_WHEN_CLICK
            )
            &&
            this?.thirdPartner.isNullOrBlank() &&
            this?._attachedModelSegment?.ext != null &&
            this?.attachedSegment.isNullOrEmpty().not() &&
            this?.ext?.attachedTemplateId.isNullOrBlank().not()
