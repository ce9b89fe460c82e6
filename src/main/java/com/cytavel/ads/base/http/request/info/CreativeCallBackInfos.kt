/*
 * Carries the data for a creative callback event. It holds a required callBackType, optional
 * string fields and an ext map. It moves between Android components as a Parcelable, and CREATOR
 * rebuilds it through the Parcel constructor.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 创意回调信息，点击，展现
 *
 */
class CreativeCallBackInfos(var callBackType: String) : Parcelable {
    /**
     * Each of these fields starts as null until the caller sets it or it is read from a parcel.
     * Values such as eventTime and hasDownload are strings too, not numbers or booleans.
     */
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
    /**
     * Values in ext must be types that Parcel.writeMap can marshal, or writeToParcel throws.
     */
    var ext: HashMap<String, Any>? = null

    /**
     * All fields are read in the order they are written. If the parcel holds null for
     * callBackType, an empty string is used, since the property is non-null.
     */
    constructor(source: Parcel) : this(source.readString() ?:"") {
        click_url = source.readString()
        params = source.readString()
        serverTimeStamp = source.readString()
        requestId = source.readString()
        taskId = source.readString()
        taskName = source.readString()
        childTaskId = source.readString()
        childTaskName = source.readString()
        eventTime = source.readString()
        hasDownload = source.readString()
        jump_action_type = source.readString()
        traceId = source.readString()
        creativeId = source.readString()
        elemId = source.readString()
        pageId = source.readString()
        click_module_name = source.readString()
        material_id = source.readString()
        ai_sentence = source.readString()
        // readHashMap returns an untyped map, and the cast assumes String keys as they were
        // written. A null ext written by writeMap reads back as null. Parcelable values inside the
        // map load through this class's loader.
        @Suppress("UNCHECKED_CAST")
        ext = source.readHashMap(CreativeCallBackInfos::class.java.classLoader) as HashMap<String, Any>?
    }

    /**
     * All fields are written, callBackType first and ext last as a map, so they survive a
     * parcel round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // callBackType goes first because the Parcel constructor must read it before it delegates
        // to the primary constructor.
        dest.writeString(callBackType)
        dest.writeString(click_url)
        dest.writeString(params)
        dest.writeString(serverTimeStamp)
        dest.writeString(requestId)
        dest.writeString(taskId)
        dest.writeString(taskName)
        dest.writeString(childTaskId)
        dest.writeString(childTaskName)
        dest.writeString(eventTime)
        dest.writeString(hasDownload)
        dest.writeString(jump_action_type)
        dest.writeString(traceId)
        dest.writeString(creativeId)
        dest.writeString(elemId)
        dest.writeString(pageId)
        dest.writeString(click_module_name)
        dest.writeString(material_id)
        dest.writeString(ai_sentence)
        dest.writeMap(ext)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CreativeCallBackInfos> = object : Parcelable.Creator<CreativeCallBackInfos> {
            override fun createFromParcel(source: Parcel): CreativeCallBackInfos {
                return CreativeCallBackInfos(source)
            }

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<CreativeCallBackInfos?> {
                return arrayOfNulls(size)
            }
        }
    }
}
