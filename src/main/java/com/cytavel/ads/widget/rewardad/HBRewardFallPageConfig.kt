/*
 * Describes the fallback-page config as a Parcelable that can be passed through a Bundle or
 * Intent. It has two nested Parcelables, a third-party one and an internal one, and each holds a
 * single nullable adUnitId. The outer writeToParcel writes thirdConfig and then config. The parcel
 * constructor reads them back in that same order, so any new field must be added at the same
 * position in both.
 */
package com.cytavel.ads.widget.rewardad

import android.os.Parcel
import android.os.Parcelable

class HBRewardFallPageConfig() : Parcelable {
    var thirdConfig: HBRewardFallPageThirdConfig? = null
    var config: HBRewardFallPageInternalConfig? = null

    /**
     * Each nested class's own class loader is passed so readParcelable can find its CREATOR; a
     * null written by writeParcelable comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        thirdConfig = parcel.readParcelable(HBRewardFallPageThirdConfig::class.java.classLoader)
        config = parcel.readParcelable(HBRewardFallPageInternalConfig::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(thirdConfig, flags)
        parcel.writeParcelable(config, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android sees it as the static CREATOR field that it needs
     * to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<HBRewardFallPageConfig> {
        override fun createFromParcel(parcel: Parcel): HBRewardFallPageConfig {
            return HBRewardFallPageConfig(parcel)
        }

        override fun newArray(size: Int): Array<HBRewardFallPageConfig?> {
            return arrayOfNulls(size)
        }
    }

    class HBRewardFallPageThirdConfig() : Parcelable {
        /**
         * 三方广告单元id
         */
        var adUnitId: String? = null

        /**
         * writeString and readString carry null, so an unset adUnitId stays null after the round
         * trip.
         */
        constructor(parcel: Parcel) : this() {
            adUnitId = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(adUnitId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HBRewardFallPageThirdConfig> {
            override fun createFromParcel(parcel: Parcel): HBRewardFallPageThirdConfig {
                return HBRewardFallPageThirdConfig(parcel)
            }

            override fun newArray(size: Int): Array<HBRewardFallPageThirdConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    class HBRewardFallPageInternalConfig() : Parcelable {
        /**
         * 内部广告单元id
         */
        var adUnitId: String? = null

        /**
         * Reads the same single string that writeToParcel writes.
         */
        constructor(parcel: Parcel) : this() {
            adUnitId = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(adUnitId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HBRewardFallPageInternalConfig> {
            override fun createFromParcel(parcel: Parcel): HBRewardFallPageInternalConfig {
                return HBRewardFallPageInternalConfig(parcel)
            }

            override fun newArray(size: Int): Array<HBRewardFallPageInternalConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
