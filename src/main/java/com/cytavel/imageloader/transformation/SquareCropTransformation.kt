/*
 * Center-crops a bitmap to a square whose side is the smaller of the requested output width and
 * height. transform stores that side in size, and equals, hashCode, toString and the disk cache
 * key all read size. Two instances therefore compare equal only once they have cropped to the same
 * side, and before any transform size is 0.
 */
package com.cytavel.imageloader.transformation

import android.graphics.Bitmap
import com.bumptech.glideMock.load.Key
import com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glideMock.load.resource.bitmap.BitmapTransformation
import com.bumptech.glideMock.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class SquareCropTransformation : BitmapTransformation() {

    companion object {

        private const val VERSION = 1
        private const val ID = "jp.wasabeef.glide.transformations.CropSquareTransformation.$VERSION"
    }

    private var size: Int = 0 // Crop size

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A 300x200 request gives minLength 200 and so a 200x200 center crop.
        val minLength = Math.min(outWidth, outHeight)
        size = minLength
        return TransformationUtils.centerCrop(pool, toTransform, minLength, minLength)
    }

    override fun equals(other: Any?): Boolean {
        return other is SquareCropTransformation && other.size == size
    }

    override fun hashCode(): Int {
        // The hash changes by 10 for each unit of size, which keeps it in line with equals
        // comparing only size.
        return -789843280 + size * 10
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // This local ID shadows the companion ID, so with size 200 the key is the companion ID
        // followed by 200.
        val ID = ID + size
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun toString(): String {
        return "CropSquareTransformation(size=$size)"
    }
}
