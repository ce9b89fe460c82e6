package com.cytavel.imageloader.transformation

import android.graphics.Bitmap
import com.bumptech.glideMock.load.c
import com.bumptech.glideMock.load.engine.a.e
import com.bumptech.glideMock.load.resource.bitmap.ac
import com.bumptech.glideMock.load.resource.bitmap.h
import java.security.MessageDigest

class SquareCropTransformation : h() {

    companion object {

        private const val VERSION = 1
        private const val ID = "jp.wasabeef.glide.transformations.CropSquareTransformation.$VERSION"
    }

    private var size: Int = 0 // Crop size

    override fun a(pool: e, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val minLength = Math.min(outWidth, outHeight)
        size = minLength
        return ac.a(pool, toTransform, minLength, minLength)
    }

    override fun equals(other: Any?): Boolean {
        return other is SquareCropTransformation && other.size == size
    }

    override fun hashCode(): Int {
        return -789843280 + size * 10
    }

    override fun a(messageDigest: MessageDigest) {
        val ID = ID + size
        messageDigest.update(ID.toByteArray(c.b))
    }

    override fun toString(): String {
        return "CropSquareTransformation(size=$size)"
    }
}
