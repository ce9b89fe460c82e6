/*
 * Writes debug logs under the cache's tag, and converts bitmaps to and from Base64 text by way of
 * PNG bytes.
 */
package com.cytavel.component.cache.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.cytavel.component.cache.contract.CacheDefaults
import java.io.ByteArrayOutputStream

object CacheLogger {

    /**
     * Returns the logger itself so that log calls can be chained.
     */
    fun log(msg: String): CacheLogger {
        Log.d(CacheDefaults.TAG, msg)
        return this
    }

    fun encodeBitmap(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        Log.d(CacheDefaults.TAG, byteArray.size.toString())
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    fun decodeBitmap(encode: String?): Bitmap? {

        var bitmap: Bitmap? = null
        // Any exception thrown while decoding is caught and leaves the result null; BitmapFactory
        // also returns null for bytes it cannot decode.
        try {
            val bitmapArray: ByteArray = Base64.decode(encode, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.message
        }
        return bitmap
    }
}
