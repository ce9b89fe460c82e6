/*
 * Wraps Glide requests behind companion functions that pick a source, apply an ImageRequest's
 * settings and send the result to a view or back to the caller. Each ImageRequest load uses the
 * request's url when it is non-empty and otherwise its resource id. It then applies the cache-only
 * flag and sets placeholder and error images, preferring a resource id over a drawable. View loads
 * end in one of the private target classes, which set the image, a background or a nine-patch
 * background. The Sync functions block on submit().get() and return null on any failure. The
 * remaining functions download raw files or clear the library's memory and disk caches.
 */
package com.cytavel.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glideMock.Glide
import com.bumptech.glideMock.request.RequestListener
import com.bumptech.glideMock.request.target.CustomTarget
import com.bumptech.glideMock.request.target.CustomViewTarget
import com.bumptech.glideMock.request.target.Target
import com.bumptech.glideMock.request.transition.Transition
import com.bumptech.glideMock.load.DataSource
import com.bumptech.glideMock.load.engine.GlideException
import com.bumptech.glideMock.load.resource.gif.GifDrawable
import com.cytavel.imageloader.gif.GifLoopTarget
import java.io.File
import java.io.FileInputStream

/**
 * Has no instance members; callers use the companion functions, and the nested private classes are
 * reached only through them.
 */
class ImageLoader {

    companion object {

        const val DIN_FONT_FILE = "DIN-Alternate.ttf"

        const val BOLD_FONT_FILE = "alternate_bold.ttf"

        const val ICON_FONT_FILE = "uifonts/iconfont.ttf"

        const val ICON_FONT_VEH_FILE = "uifonts/iconfontVEH.ttf"
        const val ICON_FONT_EVE_FILE = "uifonts/iconfontEVE.ttf"

        /**
         * Ends in a slash so loadResourcePathIntoView can append a bare path: "img/a.png" becomes
         * BASE_URL followed directly by img/a.png.
         */
        const val BASE_URL = "https://resource.cdn.example/"
        const val PLACEHOLDER_RES_ID = 101

        /**
         * Sets the result as the view's background through ViewBackgroundTarget. Unlike
         * loadStrategyWithCallbacks, it never applies buildRequestOptions(), attaches no listener
         * and ignores loopCount. It also has no try/catch, so a failure while building the request
         * reaches the caller.
         */
        fun loadUrlIntoView(url: String?, view: View) {
            val strategy = ImageRequest.create(url)// 此处url为完整url
            // Shadows the parameter, so every later use reads the imageUrl that
            // ImageRequest.create stored, not the raw argument.
            val url = strategy.imageUrl
            // A non-empty url takes precedence. The resource id is used only when the url is null
            // or empty.
            val requestBuilder = if (!TextUtils.isEmpty(url)) {
                Glide.with(view).load(url)
            } else {
                Glide.with(view).load(strategy.imageRes)
            }
            // The cache-only flag comes from the ImageRequest alone; this function adds no other
            // request options.
            requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)
            when {
                // A placeholder resource id wins over a drawable. Both are skipped when the id is
                // 0 and the drawable is null.
                strategy.placeholder != 0 -> {
                    requestBuilder.placeholder(strategy.placeholder)
                }
                strategy.imageStrategy?.placeholderDrawable != null -> {
                    requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                }
                else -> {
                }
            }
            when {
                // An error resource id wins over an error drawable. The value 0 means unset.
                strategy.errorRes != 0 -> {
                    requestBuilder.error(strategy.errorRes)
                }
                strategy.imageStrategy?.errorDrawable != null -> {
                    requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                }
                else -> {
                }
            }
            requestBuilder.into(ViewBackgroundTarget(view))
        }

        /**
         * Builds the url from BASE_URL and path, then repeats loadUrlIntoView's steps with
         * ViewBackgroundFallbackTarget as the target. Like loadUrlIntoView, it lets build failures
         * propagate to the caller.
         */
        fun loadResourcePathIntoView(path: String?, view: View) {
            // path is appended to BASE_URL with no separator check, so it must not start with "/".
            // A null path becomes the text "null" in the url.
            val strategy = ImageRequest.create(BASE_URL + path)// 此处path为不带着base的资源路径
            val url = strategy.imageUrl
            val requestBuilder = if (!TextUtils.isEmpty(url)) {
                Glide.with(view).load(url)
            } else {
                Glide.with(view).load(strategy.imageRes)
            }
            requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)
            when {
                strategy.placeholder != 0 -> {
                    requestBuilder.placeholder(strategy.placeholder)
                }
                strategy.imageStrategy?.placeholderDrawable != null -> {
                    requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                }
                else -> {
                }
            }
            when {
                strategy.errorRes != 0 -> {
                    requestBuilder.error(strategy.errorRes)
                }
                strategy.imageStrategy?.errorDrawable != null -> {
                    requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                }
                else -> {
                }
            }
            requestBuilder.into(ViewBackgroundFallbackTarget(view))
        }

        /**
         * Routes through loadStrategy, so the image becomes ImageView content via GifLoopTarget
         * with the request options applied, and exceptions are printed instead of thrown.
         */
        fun loadUrl(url: String?, imageView: ImageView) {
            loadStrategy(ImageRequest.create(url), imageView)
        }

        /**
         * loadStrategyWithCallbacks reads imageRes only when imageUrl is null or empty, so the
         * resource is used only if createFromRes leaves no url.
         */
        fun loadResId(resId: Int, imageView: ImageView) {
            val strategy = ImageRequest.createFromRes(resId)
            loadStrategy(strategy, imageView)
        }

        /**
         * Both callbacks are null, so no DrawableLoadListener is attached.
         */
        fun loadStrategy(strategy: ImageRequest, imageView: ImageView) {
            loadStrategyWithCallbacks(strategy, imageView, null, null)
        }

        /**
         * loadUrl, loadResId and loadStrategy all end in this full ImageView path. Only exceptions
         * thrown while building or starting the request reach the catch; they are printed, and
         * neither callback runs. Failures during the load itself reach onFailed through
         * DrawableLoadListener instead.
         */
        fun loadStrategyWithCallbacks(
            strategy: ImageRequest,
            imageView: ImageView,
            onFailed: (() -> Unit)?,
            onLoaded: (() -> Unit)?,
        ) {
            try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    Glide.with(imageView).load(url)
                } else {
                    Glide.with(imageView).load(strategy.imageRes)
                }
                // Request options are applied before the cache flag, placeholder and error
                // settings. Later calls in this method are therefore not overridden by the
                // options.
                requestBuilder.apply(strategy.buildRequestOptions())
                requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)

                when {
                    strategy.placeholder != 0 -> {
                        requestBuilder.placeholder(strategy.placeholder)
                    }
                    strategy.imageStrategy?.placeholderDrawable != null -> {
                        requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                    }
                    else -> {
                    }
                }
                when {
                    strategy.errorRes != 0 -> {
                        requestBuilder.error(strategy.errorRes)
                    }
                    strategy.imageStrategy?.errorDrawable != null -> {
                        requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                    }
                    else -> {
                    }
                }

                // 添加加载监听器，如果需要回调
                if (onFailed != null || onLoaded != null) {
                    // Attached only when at least one callback is given; DrawableLoadListener then
                    // skips whichever lambda is null.
                    requestBuilder.listener(DrawableLoadListener(onFailed, onLoaded))
                }

                // The loop count is handed to the target along with the view.
                requestBuilder.into(GifLoopTarget(imageView, strategy.loopCount))
            } catch (e: Exception) {
                // The exception is printed and the call returns normally, so callers cannot tell a
                // failed start from a started load.
                e.printStackTrace()
            }
        }

        /**
         * Downloads the url to a file and has FileBackgroundTarget decode it into the view
         * background. No ImageRequest is involved, so no placeholder, error image, cache flag or
         * request options apply.
         */
        fun loadUrlWithCallbacks(
            url: String?,
            view: View?,
            onLoaded: (() -> Unit)? = null,
            onCleared: (() -> Unit)? = null,
        ) {
            // A null view, or a null, empty or whitespace-only url, returns without starting a
            // request or invoking either callback.
            if (view == null || url.isNullOrBlank()) {
                return
            }
            // A view without a context also returns early, with no callback.
            val context = view.context ?: return;
            try {
                // The request is started from the view's context, not the view, and the target
                // holds both the view and the context itself.
                Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .into(FileBackgroundTarget(onLoaded, view, context, onCleared))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same download and background decoding as loadUrlWithCallbacks, but the target has no
         * callbacks and ignores clears.
         */
        fun loadFileAsBackground(url: String?, view: View?) {
            // A null view, or a blank or null url, does nothing.
            if (view == null || url.isNullOrBlank()) {
                return
            }
            val context = view.context ?: return
            try {
                Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .into(FileBackgroundSimpleTarget(view, context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Takes a non-null url without a blank check and no ImageRequest, so no placeholder, error
         * image or options apply. On success, onSizeReady gets the decoded bitmap size, for
         * example 640 and 480 for a 640 x 480 image.
         */
        fun loadBitmapWithSizeCallback(url: String, view: View, onSizeReady: (width: Int, height: Int) -> Unit) {
            try {
                // Uses view.context, not the view, as the request owner, even though the result
                // goes to that view.
                Glide.with(view.context)
                    .asBitmap()
                    .load(url)
                    .into(BitmapViewTarget(view, onSizeReady))
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure while building the request reports -1 x -1, the same sentinel the
                // target uses on load errors. Callers must treat negative sizes as failure.
                onSizeReady(-1, -1)
            }
        }

        /**
         * Differs from downloadFileSync only by passing onlyRetrieveFromCache(true).
         */
        fun downloadFile(url: String, context: Context): File? {
            return try {
                val futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .onlyRetrieveFromCache(true)
                    .submit()

                // get() blocks the calling thread until the request finishes. Any failure,
                // including a wrong result type, becomes null.
                val resourceFile = futureTarget.get() as File
                resourceFile
            } catch (e: Exception) {
                // Unlike the view loaders, the exception is not printed, so a null result carries
                // no cause.
                null
            }
        }

        /**
         * Blocking download of the url to a file with no ImageRequest settings; a null return is
         * the only failure signal.
         */
        fun downloadFileSync(url: String, context: Context): File? {
            return try {
                val futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit()

                // Blocks until the file is ready. Unlike downloadFile, this request may fetch from the
                // network.
                val resourceFile = futureTarget.get() as File
                resourceFile
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Applies an ImageRequest the way loadStrategyWithCallbacks does, but decodes with
         * asBitmap() and waits on submit() instead of using a target, so loopCount and callbacks
         * play no part.
         */
        fun loadBitmapSync(strategy: ImageRequest, context: Context): Bitmap? {
            return try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    Glide.with(context).asBitmap().load(url)
                } else {
                    Glide.with(context).asBitmap().load(strategy.imageRes)
                }
                requestBuilder.apply(strategy.buildRequestOptions())
                requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)

                when {
                    strategy.placeholder != 0 -> {
                        requestBuilder.placeholder(strategy.placeholder)
                    }
                    strategy.imageStrategy?.placeholderDrawable != null -> {
                        requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                    }
                }

                when {
                    strategy.errorRes != 0 -> {
                        requestBuilder.error(strategy.errorRes)
                    }
                    strategy.imageStrategy?.errorDrawable != null -> {
                        requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                    }
                }

                val futureTarget = requestBuilder.submit()
                // Blocking call. A failed load or a cast failure returns null rather than
                // throwing.
                futureTarget.get() as Bitmap
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Same steps as loadBitmapSync, but the builder is created with asGif() and the result is
         * cast to GifDrawable.
         */
        fun loadGifSync(strategy: ImageRequest, context: Context): GifDrawable? {
            return try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    Glide.with(context).asGif().load(url)
                } else {
                    Glide.with(context).asGif().load(strategy.imageRes)
                }
                requestBuilder.apply(strategy.buildRequestOptions())
                requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)

                when {
                    strategy.placeholder != 0 -> {
                        requestBuilder.placeholder(strategy.placeholder)
                    }
                    strategy.imageStrategy?.placeholderDrawable != null -> {
                        requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                    }
                }

                when {
                    strategy.errorRes != 0 -> {
                        requestBuilder.error(strategy.errorRes)
                    }
                    strategy.imageStrategy?.errorDrawable != null -> {
                        requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                    }
                }

                val futureTarget = requestBuilder.submit()
                // Blocking call. A non-GIF result fails the cast and yields null.
                futureTarget.get() as GifDrawable
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Same steps as loadBitmapSync on the default drawable builder, with the result cast to
         * Drawable.
         */
        fun loadDrawableSync(strategy: ImageRequest, context: Context): Drawable? {
            return try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    Glide.with(context).load(url)
                } else {
                    Glide.with(context).load(strategy.imageRes)
                }
                requestBuilder.apply(strategy.buildRequestOptions())
                requestBuilder.onlyRetrieveFromCache(strategy.isCacheOnly)

                when {
                    strategy.placeholder != 0 -> {
                        requestBuilder.placeholder(strategy.placeholder)
                    }
                    strategy.imageStrategy?.placeholderDrawable != null -> {
                        requestBuilder.placeholder(strategy.imageStrategy!!.placeholderDrawable)
                    }
                }

                when {
                    strategy.errorRes != 0 -> {
                        requestBuilder.error(strategy.errorRes)
                    }
                    strategy.imageStrategy?.errorDrawable != null -> {
                        requestBuilder.error(strategy.imageStrategy!!.errorDrawable)
                    }
                }

                val futureTarget = requestBuilder.submit()
                // Blocking call. Errors and cast failures return null.
                futureTarget.get() as Drawable
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 清理内存缓存（Glide内存池）
         */
        @JvmStatic
        fun clearMemoryCache(context: Context) {
            // Only these two cache functions are @JvmStatic, so Java calls them on ImageLoader
            // directly, while the loaders need ImageLoader.Companion.
            try {
                // Failures are only printed, so callers get no signal that the clear did not
                // happen.
                Glide.get(context).clearMemory()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 清理磁盘缓存（整个Glide磁盘缓存目录）
         */
        @JvmStatic
        fun clearDiskCache(context: Context) {
            try {
                // Failures are only printed. Callers cannot tell whether the clear happened.
                Glide.get(context).clearDiskCache()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Adapts the listener to two optional lambdas and is typed to Drawable, matching the default
     * load() builder used by loadStrategyWithCallbacks.
     */
    private class DrawableLoadListener(private val onFailed: (() -> Unit)?, private val onLoaded: (() -> Unit)?) :
        RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            onFailed?.let { it() }
            // Returns false after running the callback, leaving the target's own failure handling
            // in effect.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            onLoaded?.let { it() }
            // Returns false after running the callback, so the target still receives the resource.
            return false
        }
    }

    /**
     * Holds the view directly instead of extending a view target, and only
     * loadBitmapWithSizeCallback uses it.
     */
    private class BitmapViewTarget(
        private val targetView: View,
        private val onSizeReady: (width: Int, height: Int) -> Unit
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // An ImageView gets the bitmap as its content. Any other view gets it as its
            // background.
            if (targetView is android.widget.ImageView) {
                targetView.setImageBitmap(resource)
            } else {
                // Wrapping with the view's resources gives the drawable the display density of
                // that context.
                targetView.background = BitmapDrawable(targetView.context.resources, resource)
            }
            // The size is reported only after the bitmap is shown, so the callback sees the view
            // already updated.
            onSizeReady(resource.width, resource.height)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // A load error reports -1 x -1 instead of a real size. Callers must check for
            // negatives before using the values.
            onSizeReady(-1, -1)
        }

        /**
         * A clear neither removes the shown bitmap nor calls onSizeReady.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    private class ViewBackgroundTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
        private val hostView = view
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Loaded drawables replace the view background. Error and placeholder callbacks leave
            // the background unchanged.
            hostView.background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }

    }

    private class ViewBackgroundFallbackTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
        private val hostView = view
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Same behaviour as ViewBackgroundTarget: only a successful load changes the
            // background.
            hostView.background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }
    }

    /**
     * Decodes the downloaded file with BitmapFactory so the nine-patch chunk and padding can be
     * read; context supplies the Resources for either drawable.
     */
    private class FileBackgroundTarget(
        private val onLoaded: (() -> Unit)?,
        private val hostView: View,
        private val context: Context,
        private val onCleared: (() -> Unit)?
    ) : CustomTarget<File>() {
        /**
         * The try covers onLoaded as well as opening, decoding and setting the background, so an
         * exception from onLoaded also skips the decode.
         */
        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            try {
                // onLoaded runs before the file is opened or decoded, so it still fires when
                // decoding throws or gives a null bitmap.
                onLoaded?.invoke()
                // use closes the stream even when decoding throws. The surrounding catch then
                // swallows the error, leaving the previous background in place.
                FileInputStream(resource).use { inputStream ->
                    val padding = Rect()
                    // The padding rect is filled by the decode. It must be created before the
                    // decode and passed to the NinePatchDrawable so the view keeps the nine-patch
                    // content insets.
                    val bmp = BitmapFactory.decodeStream(
                        inputStream,
                        padding,
                        BitmapFactory.Options()
                    )
                    // A null chunk fails this check, so only a decoded nine-patch image gets a
                    // NinePatchDrawable. A plain image, or a failed decode, falls through to the
                    // BitmapDrawable branch.
                    if (NinePatch.isNinePatchChunk(bmp?.ninePatchChunk)) {
                        // bmp cannot be null here because a null chunk fails the check, so the ?.
                        // calls only satisfy the type. The final null is the drawable's source
                        // name.
                        hostView.background = NinePatchDrawable(
                            context.resources,
                            bmp,
                            bmp?.ninePatchChunk,
                            padding,
                            null
                        )
                    } else {
                        hostView.background = BitmapDrawable(context.resources, bmp)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Only this target forwards the clear callback, so callers can release any state they
            // tied to the background.
            onCleared?.invoke()
        }
    }

    /**
     * Used by loadFileAsBackground; it fires no callbacks and, when decoding throws, prints the
     * error and leaves the old background.
     */
    private class FileBackgroundSimpleTarget(
        private val hostView: View,
        private val context: Context
    ) : CustomTarget<File>() {
        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            try {
                FileInputStream(resource).use { inputStream ->
                    val padding = Rect()
                    val bmp = BitmapFactory.decodeStream(
                        inputStream,
                        padding,
                        BitmapFactory.Options()
                    )
                    // Same nine-patch check as FileBackgroundTarget. A null bitmap or missing
                    // chunk falls back to a BitmapDrawable.
                    if (NinePatch.isNinePatchChunk(bmp?.ninePatchChunk)) {
                        hostView.background = NinePatchDrawable(
                            context.resources,
                            bmp,
                            bmp?.ninePatchChunk,
                            padding,
                            null
                        )
                    } else {
                        hostView.background = BitmapDrawable(context.resources, bmp)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Does nothing on clear, so the decoded background stays on the view.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }
}
