/*
 * Holds the user profile fields used to pick a festival greeting and carries them between Android
 * components through Parcelable. A caller fills in the user fields, then calls initFestivalType
 * with a scene name, which sets the festival type, its priority from HBFestivalTypes and the date
 * the festival is keyed to.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class HBFestivalModel(
        /**
         * 用户生日
         */
        var usr_pub_birth: String? = null,

        /**
         * 用户昵称
         */
        var usr_pub_nick_name: String? = null,

        /**
         * 注册时间
         */
        var usr_pub_create_time: String? = null,

        /**
         * 当前节日类型
         */
        var festivalType: String? = null,

        /**
         * 节日类型优先级
         */
        var festivalPriority: Int? = null,

        /**
         * 节日时间
         * 生日节日取用户生日，注册节日取注册时间
         */
        var festivalTime: String? = null
) : Parcelable {
    /**
     * An unrecognised scene clears the type and sets priority to -1 but leaves festivalTime as it
     * was, so a model first set for a birthday and later passed another scene keeps the birth
     * date.
     */
    fun initFestivalType(dynamicElementScene: String?) {
        // Null or empty input returns before any field changes, so the model keeps its previous
        // festival.
        if (dynamicElementScene.isNullOrEmpty()) return

        if (dynamicElementScene == HBFestivalTypes.TYPE_BIRTHDAY_FESTIVAL) {
            festivalType = HBFestivalTypes.TYPE_BIRTHDAY_FESTIVAL

            festivalPriority = HBFestivalTypes.priority_BIRTHDAY

            festivalTime = usr_pub_birth
        } else if (dynamicElementScene == HBFestivalTypes.TYPE_REGISTER_FESTIVAL) {
            festivalType = HBFestivalTypes.TYPE_REGISTER_FESTIVAL

            festivalPriority = HBFestivalTypes.priority_REGISTER

            festivalTime = usr_pub_create_time
        } else {
            festivalType = null
            festivalPriority = HBFestivalTypes.priority_NONE
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and priority goes through
     * readValue so that a null Int comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(usr_pub_birth)
        parcel.writeString(usr_pub_nick_name)
        parcel.writeString(usr_pub_create_time)
        parcel.writeString(festivalType)
        parcel.writeValue(festivalPriority)
        parcel.writeString(festivalTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HBFestivalModel> {
        override fun createFromParcel(parcel: Parcel): HBFestivalModel {
            return HBFestivalModel(parcel)
        }

        override fun newArray(size: Int): Array<HBFestivalModel?> {
            return arrayOfNulls(size)
        }
    }
}
