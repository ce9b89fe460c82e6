/*
 * A coordinate with an optional POI id that converts to and from AMap types and Android's
 * Location, and is written to and read from Parcels. writeToParcel and ParcelCreator must use the
 * same field order: lat, lng, then poiId.
 */
package com.cytavel.recommend.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

data class RecommendLatLng(override var lat: Double = 0.0,
                           override var lng: Double = 0.0,
                           override var poiId: String = ""): LatLngCoordinate, Parcelable {
    override fun toALatLng(): LatLng {
        return toLatLng(this)
    }

    override fun toLatLngPoint(): LatLonPoint {
        return LatLonPoint(lat, lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Folds each double with hashDouble, combines lat and lng with the usual multiplier of 31,
     * then adds 31 times the hash of poiId.
     */
    override fun hashCode(): Int {
        var result = hashDouble(lat)
        result = result * 31 + hashDouble(lng)
        result += poiId.hashCode() * 31
        return result;
    }

    /**
     * An exact class match is required, so null gives false. Doubles are compared with !=, so a
     * NaN coordinate never equals another instance.
     */
    override fun equals(otherObj: Any?): Boolean {
        if (this === otherObj) {
            return true
        }
        if (javaClass != otherObj?.javaClass) {
            return false
        }
        val other = otherObj as RecommendLatLng
        if (this.lat != other.lat) {
            return false
        }
        if (this.lng != other.lng) {
            return false
        }
        return true
    }

    /**
     * Writes the fields in the order that readFromParcel reads them back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(lat)
        out.writeDouble(lng)
        out.writeString(poiId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendLatLng> = ParcelCreator()

        /**
         * XORs the upper and lower 32 bits of the IEEE bit pattern, the same folding that
         * Double.hashCode uses.
         */
        fun hashDouble(value: Double): Int {
            val bits = java.lang.Double.doubleToLongBits(value)
            return (bits xor (bits ushr 32)).toInt()
        }

        /**
         * A null Location gives null, and poiId keeps its default.
         */
        fun fromLocation(location: Location?): RecommendLatLng? {
            return if (location == null) null else RecommendLatLng(
                location.latitude,
                location.longitude
            )
        }

        /**
         * Unlike the other factories, a null location gives a point at 0.0, 0.0 rather than null.
         */
        fun fromAMapLocation(location: AMapLocation?): RecommendLatLng? {
            return RecommendLatLng(
                location?.latitude ?: 0.0,
                location?.longitude ?: 0.0
            )
        }

        fun fromLatLng(latLng: LatLng?): RecommendLatLng? {
            return if (latLng == null) null else RecommendLatLng(latLng.latitude, latLng.longitude)
        }

        fun fromLatLonPoint(point: LatLonPoint?): RecommendLatLng? {
            return if (point == null) null else RecommendLatLng(point.latitude, point.longitude)
        }

        fun fromPoi(poi: RecommendPoi?):RecommendLatLng? {
            return if (poi == null) null else RecommendLatLng(poi.lat, poi.lon, poi.poiId)
        }

        fun toLatLng(RecommendLatLng: RecommendLatLng): LatLng {
            return LatLng(RecommendLatLng.lat, RecommendLatLng.lng)
        }

        class ParcelCreator : Parcelable.Creator<RecommendLatLng> {

            override fun createFromParcel(parcel: Parcel): RecommendLatLng {
                return readFromParcel(parcel)
            }

            override fun newArray(size: Int): Array<RecommendLatLng?> {
                return createArray(size)
            }

            /**
             * readString()!! throws if the parcel holds a null string; writeToParcel writes poiId,
             * which is a non-null String.
             */
            fun readFromParcel(parcel: Parcel): RecommendLatLng {
                return RecommendLatLng(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString()!!
                )
            }

            /**
             * Returns a null-filled array of the requested size, as Parcelable.Creator.newArray
             * requires.
             */
            fun createArray(size: Int): Array<RecommendLatLng?> {
                return arrayOfNulls(size)
            }
        }
    }
}
