/*
 * Carries one creative's tracking ids and turns them into report maps. transformMap keeps only the
 * fields that are set, and transformMaoWithCreative adds the creative's ids. The parcel
 * constructor and writeToParcel handle the fields in one fixed order: three page fields, roll_num,
 * then the remaining strings.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Tracking fields of one creative: where it was shown (page, module, position) and the task it belongs to.
 * The server sends the task fields and params; [HBAdCreativeBean.fillTrackerByAdSource] fills the rest.
 */
data class TrackerBean(
    var pageId: String? = null,
    var moduleId: String? = null,
    var validModuleId: String? = null,
    var roll_num: Int = 0,
    var elem_id: String? = null,
    var create_id: String? = null,
    var material_id: String? = null,
    var task_id: String? = null,
    var task_name: String? = null,
    var child_task_id: String? = null,
    var child_task_name: String? = null,
    var ai_sentence: String? = null,
    var params: String? = null,
    var impId: String? = null,
    var adSourcesTraceId: String? = null,
    var adSourcesTimestamp: String? = null,
    var adSourcesEventTime: String? = null,
) : Parcelable {

    /** The tracking fields that are set, as the event map of a tracking report. */
    fun transformMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // A null or empty value leaves its key out of the map entirely.
        fun put(key: String, value: String?) {
            if (!value.isNullOrEmpty()) map[key] = value
        }
        put("page_id", pageId)
        put("module_id", moduleId)
        put("valid_module_id", validModuleId)
        // roll_num is always present, because an Int cannot be null. A default of 0 gives "0".
        map["roll_num"] = roll_num.toString()
        put("elem_id", elem_id)
        put("create_id", create_id)
        put("material_id", material_id)
        put("task_id", task_id)
        put("task_name", task_name)
        put("child_task_id", child_task_id)
        put("child_task_name", child_task_name)
        put("ai_sentence", ai_sentence)
        put("params", params)
        // Some keys differ from the property names: impId becomes imp_id, adSourcesTraceId becomes
        // trace_id, and adSourcesTimestamp becomes timestamp.
        put("imp_id", impId)
        put("trace_id", adSourcesTraceId)
        put("timestamp", adSourcesTimestamp)
        return map
    }

    /** [transformMap] plus the creative's own ids. */
    fun transformMaoWithCreative(creative: HBAdCreativeBean?): HashMap<String, String> {
        val map = transformMap()
        // Each creative id is added only when it is non-null. A null creative leaves the tracking
        // map unchanged.
        creative?.id?.let { map["creative_id"] = it }
        creative?.adUnitId?.let { map["ad_unit_id"] = it }
        return map
    }

    /**
     * Reads in the order writeToParcel writes. Any change on one side must be mirrored on the
     * other.
     */
    private constructor(parcel: Parcel) : this() {
        pageId = parcel.readString()
        moduleId = parcel.readString()
        validModuleId = parcel.readString()
        roll_num = parcel.readInt()
        elem_id = parcel.readString()
        create_id = parcel.readString()
        material_id = parcel.readString()
        task_id = parcel.readString()
        task_name = parcel.readString()
        child_task_id = parcel.readString()
        child_task_name = parcel.readString()
        ai_sentence = parcel.readString()
        params = parcel.readString()
        impId = parcel.readString()
        adSourcesTraceId = parcel.readString()
        adSourcesTimestamp = parcel.readString()
        adSourcesEventTime = parcel.readString()
    }

    /**
     * The order is pageId, moduleId, validModuleId, then roll_num as an int, then the remaining
     * strings, matching the private parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(pageId, moduleId, validModuleId).forEach(dest::writeString)
        dest.writeInt(roll_num)
        listOf(elem_id, create_id, material_id, task_id, task_name, child_task_id, child_task_name, ai_sentence,
            params, impId, adSourcesTraceId, adSourcesTimestamp, adSourcesEventTime).forEach(dest::writeString)
    }

    override fun describeContents() = 0

    /**
     * The Parcelable.Creator that Android uses, which calls the private parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TrackerBean> {
        override fun createFromParcel(parcel: Parcel) = TrackerBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TrackerBean>(size)
    }
}
