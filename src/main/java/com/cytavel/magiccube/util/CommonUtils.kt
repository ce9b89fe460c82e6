/*
 * Android helpers for throttling clicks, threading, unit conversion, screen metrics, bitmaps, the
 * clipboard and opening URLs, with two pieces of process-wide state: the last accepted click time
 * and a cached status bar height. openUrl parses an intent-scheme URI and passes it to
 * tryStartActivity, which clears any explicit target, asks queryActivities for a match and only
 * then starts the intent. Login-gated navigation goes through checkLogin, which either calls the
 * callback at once or registers it with the login provider. loginThenOpenUrl routes the URL from
 * inside that callback.
 */
package com.cytavel.magiccube.util

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.cytavel.bundlelibrary.util.UrlRouter
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.v2.config.CardValues
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.config.LoginProvider
import java.io.OutputStream
import java.text.DecimalFormat

object CommonUtils {
    /**
     * Pads to at least two digits, so 7 becomes "07" while 123 stays "123".
     */
    private val twoDigitFormat = DecimalFormat("00")
    /**
     * Epoch millis of the last call that isThrottled accepted; 0 until the first one.
     */
    private var lastClickTime = 0L


    /**
     * -1 means not read yet; getStatusBarHeight fills it on the first call and every later call
     * reuses it.
     */
    private var cachedStatusBarHeight: Int = -1
    private const val defaultBarHeightDp = 25

    /**
     * Throttled calls don't move lastClickTime, so the window counts from the last accepted call:
     * after an accepted call at t=1000, a call at 1300 is throttled and one at 1500 is accepted. A
     * delta below 1 ms is also accepted.
     */
    fun isThrottled(minInterval: Long = 500L): Boolean {
        val now = System.currentTimeMillis()
        val delta = now - lastClickTime
        if (delta >= 1L && delta < minInterval) {
            return true
        }
        lastClickTime = now
        return false
    }

    fun runOnMainThread(block: () -> Unit) {
        // On the main looper the block runs synchronously right here; from any other thread it is
        // posted to the handler from CardValues and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        CardValues.getHandler().post { block() }
    }

    fun formatNumber(value: Number): String {
        return twoDigitFormat.format(value)
    }


    /**
     * A non-Activity context always counts as alive; an Activity counts as dead once it is
     * finishing or, from API 17, destroyed.
     */
    fun isActivityAlive(context: Context?): Boolean {
        context ?: return false
        if (context is Activity) {
            if (context.isFinishing) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed) {
                return false
            }
        }
        return true
    }


    /**
     * The bitmap uses the measured size, so the view must have been measured first; a zero
     * measured size makes createBitmap throw, and the catch then returns null.
     */
    fun captureViewBitmap(view: View): Bitmap? {
        var bitmap: Bitmap? = null
        return try {
            bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            bitmap
        } catch (t: Throwable) {
            t.printStackTrace()
            // The bitmap is recycled on failure and null is returned.
            bitmap?.recycle()
            null
        }
    }


    /**
     * The outcome is reported only through the callback, on the calling thread, and never as a
     * return value.
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap?, callback: (Boolean) -> Unit) {
        if (bitmap == null) {
            callback(false)
            return
        }
        var out: OutputStream? = null
        try {
            val values = ContentValues()
            values.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                System.currentTimeMillis().toString() + ".jpg"
            )
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH exists only from API 29, so earlier versions leave the image in
            // MediaStore's default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            if (uri == null) {
                callback(false)
                return
            }
            out = context.contentResolver.openOutputStream(uri)
            if (out == null) {
                callback(false)
                return
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            callback(true)
        } catch (t: Throwable) {
            t.printStackTrace()
            callback(false)
        } finally {
            try {
                out?.close()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun copyToClipboard(context: Context, content: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // The clip label is the package name followed by "_content".
        val clipData = ClipData.newPlainText(context.packageName + "_content", content)
        manager?.primaryClip = clipData
    }


    fun spToPx(context: Context, sp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 14sp
        // at scaledDensity 2.75 gives 38.5 + 0.5 = 39 px.
        val px = sp * context.applicationContext.resources.displayMetrics.scaledDensity + 0.5f
        return px.toInt()
    }

    fun getScreenWidth(): Int {
        return AppContextHolder.getContext()?.resources?.displayMetrics?.widthPixels
        // 回退：使用系统 DisplayMetrics 宽度
            ?: Resources.getSystem().displayMetrics.widthPixels
    }


    fun getActivity(context: Context?, maxWrapperDepth: Int = 2): Activity? {
        return ActivityUtils.getActivity(context)
    }

    /**
     * Builds a tag such as "en-US", or just "en" when the locale has no country; on API 24 and up
     * only the first configured locale is used.
     */
    fun getLocaleString(context: Context): String {
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
        val language = locale.language
        val country = locale.country
        return if (country.isNullOrBlank()) language else "$language-$country"
    }

    /**
     * Only checks that a default-category activity matches the parsed intent; any parse or lookup
     * exception yields false.
     */
    fun canResolveUrl(context: Context?, url: String?): Boolean {
        if (context == null || url.isNullOrBlank()) {
            return false
        }
        return runCatching {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            val resolved = context.packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            resolved != null
        }.getOrDefault(false)
    }

    fun openUrl(context: Context?, url: String?): Boolean {
        if (context == null || url.isNullOrBlank()) {
            return false
        }
        // parseUri can throw on a malformed URI, in which case false is returned.
        val intent = runCatching { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) }.getOrNull()
            ?: return false
        return tryStartActivity(context, intent)
    }

    fun loginThenOpenUrl(
        context: Context?,
        url: String?,
        requireLogin: Boolean = true,
        onSuccess: (() -> Unit)?,
        onFailure: ((Int, String?) -> Unit)?
    ) {
        // A null context or blank URL returns without calling either callback.
        if (context == null || url.isNullOrBlank()) {
            return
        }

        runSafely {
            checkLogin(context, object : LoginProvider.LoginCallback {
                override fun onLoginSuccess() {
                    // 使用路由打开链接
                    val builder = UrlRouter.from(context).url(url)
                    // An Application context has no task of its own to start into, so it needs
                    // FLAG_ACTIVITY_NEW_TASK; an Activity context starts the route without it.
                    if (context is Application) {
                        builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    builder.start()
                    onSuccess?.invoke()
                }

                // checkLogin never calls this itself; it can only come from the provider holding
                // the registered callback.
                override fun onLoginFailed() {
                    onFailure?.invoke(-1, "登陆失败")
                }
            }, requireLogin)
        }
    }

    fun checkLogin(
        context: Context,
        callback: LoginProvider.LoginCallback,
        requireLogin: Boolean = true
    ) {
        runSafely {
            // With requireLogin false, success is reported at once and the provider is never
            // consulted.
            if (!requireLogin) {
                callback.onLoginSuccess()
                return@runSafely
            }

            val loginProvider = CubeManager.starter.userManager
            if (loginProvider == null) {
                // 没有配置登录提供者，默认认为已登录
                callback.onLoginSuccess()
                return@runSafely
            }

            if (loginProvider.isLoggedIn()) {
                callback.onLoginSuccess()
            } else {
                // The callback is not invoked here; it is registered with the provider, so any
                // later success or failure comes from there.
                loginProvider.addLoginCallback(callback)
            }
        }
    }

    private fun tryStartActivity(context: Context, intent: Intent): Boolean {
        return runCatching {
            // Clearing component and selector means an explicit target written into the URI is
            // ignored, and the intent resolves only by its action, data and categories.
            intent.component = null
            intent.selector = null
            val resolved = queryActivities(context, intent)
            if (resolved.isNotEmpty()) {
                // NEW_TASK lets this start from a non-Activity context, and the browser
                // application id extra tells a browser which app sent the link. Any exception,
                // including one from startActivity, turns into false.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("com.android.browser.application_id", context.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            } else {
                false
            }
        }.getOrDefault(false)
    }

    /**
     * Any lookup exception becomes an empty list, which tryStartActivity treats as no handler.
     */
    private fun queryActivities(context: Context, intent: Intent): List<ResolveInfo> {
        return runCatching {
            context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
        }.getOrDefault(emptyList())
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun dpToPx(context: Context, dp: Int): Int {
        val scale = getDensity(context)
        // 25dp at density 2.75 gives 68.75 + 0.5, truncated to 69 px.
        return (scale * dp + 0.5).toInt()
    }

    fun pxToDp(context: Context, px: Int): Int {
        val scale = getDensity(context)
        // This rounds the same way: 69px at density 2.75 gives 25.09 + 0.5, truncated to 25 dp.
        return (px / scale + 0.5).toInt()
    }


    fun getStatusBarHeight(context: Context): Int {
        // The system dimen is read only on the first call. If it is missing, reading it throws and
        // the catch leaves -1, which the next check replaces with the 25dp fallback. That fallback
        // is converted with the first caller's density and cached.
        if (cachedStatusBarHeight == -1) {
            try {
                val height = context.resources.getDimensionPixelSize(
                    context.resources.getIdentifier("status_bar_height", "dimen", "android")
                )
                cachedStatusBarHeight = height
            } catch (t: Throwable) {
            }
        }
        if (cachedStatusBarHeight <= 0) {
            cachedStatusBarHeight = dpToPx(context, defaultBarHeightDp)
        }
        return cachedStatusBarHeight
    }

    /**
     * Unlike the status bar height, this is not cached; it returns 0 when the resource id is
     * absent or reading it throws.
     */
    fun getNavigationBarHeight(context: Context): Int {
        return try {
            val resourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        } catch (t: Throwable) {
            0
        }
    }

}
