/*
 * A FrameLayout that shows a loading indicator from an image, GIF or Lottie animation, given
 * either as a URL or as a resource ID. Every path renders into the single LottieAnimationView
 * inflated from the layout. Glide loads images into it, and Lottie's own loaders handle animations
 * after the view is forced to 180 by 180 dp. Image URLs are first looked up in Glide's on-disk
 * cache. A hit hides the defaultImg placeholder and shows the image. A miss shows the placeholder
 * and only starts a background download, so the image appears on a later call.
 */
package com.cytavel.vehicle.ui.loading

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.EmptySignature
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.utils.CacheKey
import com.cytavel.vehicle.ui.utils.SafeKeyGenerator

import java.io.File
import java.io.IOException

class HMLoadingLayout : FrameLayout {

    /**
     * TYPE_IMAGE and TYPE_GIF take the same Glide path; only TYPE_LOTTIE goes to the Lottie
     * loaders.
     */
    enum class Type {
        TYPE_IMAGE,
        TYPE_GIF,
        TYPE_LOTTIE,
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaching the inflated views to this layout is what lets later findViewById calls find
        // animationView and defaultImg.
        LayoutInflater.from(context).inflate(R.layout.hmui_vehicle_layout_loading, this, true)
    }

    fun reset() {
    }

    /**
     * 请求图片显示
     * @param url 图片或Lottie动画地址
     */
    fun setLoadingUrl(url: String, type: Type) {
        when (type) {
            Type.TYPE_IMAGE -> {
                setImageUrl(url)
            }
            Type.TYPE_GIF -> {
                setImageUrl(url)
            }
            Type.TYPE_LOTTIE -> {
                setLottieUrl(url)
            }
        }
    }


    /**
     * 请求图片显示
     * @param resource 图片或Lottie动画资源ID
     */
    fun setLoadingResource(resource: Int, type: Type) {
        when (type) {
            Type.TYPE_IMAGE -> {
                setImageResource(resource)
            }
            Type.TYPE_GIF -> {
                setImageResource(resource)
            }
            Type.TYPE_LOTTIE -> {
                setLottieResource(resource)
            }
        }
    }

    private fun setImageResource(resource: Int) {
        val model = resource
        Glide.with(context).load(model).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
            findViewById<LottieAnimationView>(
                R.id.animationView
            )
        )
    }

    /**
     * 有缓存时直接显示，否则显示默认图并预先下载
     */
    private fun setImageUrl(url: String) {
        val cacheFile: File? = getCachedImageFile(url)
        val glideRequest = cacheFile?.let {
            findViewById<FrameLayout>(R.id.defaultImg).visibility = View.GONE
            // into returns a non-null target, so glideRequest is null only when no cached file was
            // found.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(findViewById<LottieAnimationView>(R.id.animationView))
        }
        if (glideRequest == null) {
            findViewById<FrameLayout>(R.id.defaultImg).visibility = View.VISIBLE
            // Fetches the file into the disk cache without displaying it, so a later setImageUrl
            // with the same URL takes the cached branch.
            Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
    }

    fun setLottieJson(jsonString: String) {
        val lp = findViewById<LottieAnimationView>(R.id.animationView).layoutParams
        // 180 dp is scaled by screen density, for example 360 px at density 2.0; the existing
        // params object is edited in place.
        lp.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        lp.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        findViewById<LottieAnimationView>(
            R.id.animationView
        ).apply {
            setAnimationFromJson(jsonString, "")
        }
    }


    private fun setLottieResource(resource: Int) {
        val lp = findViewById<LottieAnimationView>(R.id.animationView).layoutParams
        lp.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        lp.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        findViewById<LottieAnimationView>(R.id.animationView).setAnimation(resource)
    }

    private fun setLottieUrl(url: String) {
        val lp = findViewById<LottieAnimationView>(R.id.animationView).layoutParams
        lp.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        lp.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            180F,
            resources.displayMetrics
        ).toInt()
        findViewById<LottieAnimationView>(R.id.animationView).setAnimationFromUrl(url)
    }

    /**
     * 获取已经缓存的图片
     */
    private fun getCachedImageFile(url: String): File? {
        try {
            // The URL with an empty signature is turned by SafeKeyGenerator into the key string
            // used for the cache lookup.
            val key = CacheKey(url, EmptySignature.obtain())
            val safeKey = SafeKeyGenerator().getSafeKey(key)
            try {
                // Opens image_manager_disk_cache under the app cache directory with version 1, one
                // value per entry and a limit of 250 * 1024 * 1024 = 262,144,000 bytes.
                val temp = DiskLruCache.open(
                    File(context.cacheDir, "image_manager_disk_cache"),
                    1,
                    1,
                    250 * 1024 * 1024L
                )
                // The finally closes the cache even when the read throws; file 0 of a found entry
                // is its only stored value.
                val value = try { temp[safeKey] } finally { temp.close() }
                if (value != null) {
                    return value.getFile(0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        } catch (e: Exception) {
            // Any other failure, for example while building the key, is also reported as no cached
            // file.
            return null
        }
    }
}
