package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 创意回调信息，点击，展现
 *
 */
class CreativeCallBackInfos(var callBackType: String) : Parcelable {
    var click_url: String? = null
    var params: String? = null
    var serverTimeStamp: String? = null
    var requestId: String? = null
    var taskId: String? = null
    var taskName: String? = null
    var childTaskId: String? = null
    var childTaskName: String? = null
    var eventTime: String? = null
    var hasDownload: String? = null
    var jump_action_type: String? = null
    var traceId: String? = null
    var creativeId: String? = null
    var elemId: String? = null
    var pageId: String? = null
    var click_module_name: String? = null
    var material_id: String? = null
    var ai_sentence: String? = null
    var ext: HashMap<String, Any>? = null

    /**
     * Only callBackType is read. If the parcel holds null, an empty string is used, since the
     * property is non-null.
     */
    constructor(source: Parcel) : this(source.readString() ?:"") {

    }

    /**
     * Only callBackType is written, so click_url, ext and all other fields come back null after a
     * parcel round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(callBackType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreativeCallBackInfos> = object : Parcelable.Creator<CreativeCallBackInfos> {
            override fun createFromParcel(source: Parcel): CreativeCallBackInfos {
                return CreativeCallBackInfos(source)
            }

            override fun newArray(size: Int): Array<CreativeCallBackInfos?> {
                return arrayOfNulls(size)
            }
        }
    }
}
