/*
 * Parcelable text style holding content, color, size and weight. The Parcel constructor reads two
 * strings then two ints, in the same order writeToParcel writes them.
 */
package com.cytavel.ads.dataservice.model

import android.os.Parcel
import android.os.Parcelable

data class Text(
    var content: String? = null,
    var color: String? = null,
    var size: Int = 0,
    var weight: Int = 0
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(content)
        writeString(color)
        // Ints are never null, so a default size or weight of 0 survives the round trip as 0.
        writeInt(size)
        writeInt(weight)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Text> = object : Parcelable.Creator<Text> {
            override fun createFromParcel(source: Parcel): Text =
                Text(source)

            override fun newArray(size: Int): Array<Text?> = arrayOfNulls(size)
        }
    }
}
