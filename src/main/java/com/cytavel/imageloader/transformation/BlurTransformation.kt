/*
 * Blurs a bitmap with the RenderScript intrinsic blur as a bitmap transformation. transform copies
 * the input into a mutable ARGB_8888 bitmap and wraps that copy in an input Allocation plus an
 * output Allocation of the same type. It runs the blur from one into the other and copies the
 * result back into the copy, so the bitmap passed in is left as it was. The radius drives both the
 * blur strength and the disk cache key, so each radius is cached separately.
 */
package com.cytavel.imageloader.transformation

import android.graphics.Bitmap
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glideMock.load.resource.bitmap.BitmapTransformation
import com.cytavel.imageloader.ContextHolder
import java.security.MessageDigest

class BlurTransformation(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        // The copy is made mutable so that tmpOut.copyTo can later write the blurred pixels into
        // it.
        val blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)

        // Initialize RenderScript.
        val rs = RenderScript.create(ContextHolder.context())

        // Create the Allocations (in/out) with the Renderscript and the
        // in/out bitmaps
        val tmpIn = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL,Allocation.USAGE_SHARED)
        val tmpOut = Allocation.createTyped(rs, tmpIn.type)

        // On older API levels the blur step is skipped, but the copy-back and cleanup below still
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Create an Intrinsic Blur Script using the Renderscript.
            // The script takes the input allocation's values and blurs them according to the given radius
            val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            // Assign the in Allocation.
            theIntrinsic.setInput(tmpIn)
            // Set the blur radius
            theIntrinsic.setRadius(radius.toFloat())
            // Run the script with the Input/output Allocations
            theIntrinsic.forEach(tmpOut)
            theIntrinsic.destroy()
        }
        // Copy the final bitmap created by the out Allocation to the outBitmap
        tmpOut.copyTo(blurredBitmap)
        // Every RenderScript object is destroyed on each call, so each transform creates and tears
        // down its own context.
        tmpIn.destroy()
        tmpOut.destroy()
        rs.destroy()

        return blurredBitmap
    }

    /**
     * The key includes the radius, so radius 10 writes "blur transformation10" into the digest.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(
            ("blur transformation" + radius).toByteArray(
                Charsets.UTF_8
            )
        )
    }
}
