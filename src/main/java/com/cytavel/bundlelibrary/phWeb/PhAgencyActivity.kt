/*
 * Hosts one PhWebFragment in a container, choosing an offline-capable subclass when the intent
 * asks for it and that class can be loaded. onCreate reads the intent flags, derives a
 * loading-animation type from the loading URL's extension, and hands the fragment the intent
 * extras plus a start timestamp. Later intents, back presses and URL queries all go through that
 * same fragment. Finishing posts FinishEvent on the default EventBus.
 */
package com.cytavel.bundlelibrary.phWeb

import android.content.Intent
import android.os.Bundle
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.web.image.StatusBarHelper
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.vehicle.ui.loading.HMLoadingLayout
import org.greenrobot.eventbus.EventBus

class PhAgencyActivity : BaseActivity() {

    companion object {
        const val PATH_OFFLINE_AGENCY = "/offline/agency"
        const val NEED_LOADING_URL_KEY = "KEY_NEED_LOADING_URL"
        const val USE_OFF_LINE_KEY = "KEY_USE_OFF_LINE"
        private const val TAG = "HitchOfflineAgencyActivity"
    }

    private var webFragment: PhWebFragment? = null
    private var loadingType: HMLoadingLayout.Type? = null
    private var useOffline = false
    private var loadingUrl = ""

    override fun getLayoutId() = R.layout.activity_offline_agency

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useOffline = intent.getBooleanExtra(USE_OFF_LINE_KEY, false)
        loadingUrl = intent.getStringExtra(NEED_LOADING_URL_KEY) ?: ""

        if (loadingUrl.isNotEmpty()) {
            // Maps the text after the last dot to a loader type. For example, "a/b.webp" gives
            // TYPE_IMAGE, while "x.gif?v=1" yields "gif?v=1" and so null, meaning no type is
            // passed on.
            loadingType = when (loadingUrl.split(".").last()) {
                "gif" -> HMLoadingLayout.Type.TYPE_GIF
                "png", "webp", "jpg" -> HMLoadingLayout.Type.TYPE_IMAGE
                "json" -> HMLoadingLayout.Type.TYPE_LOTTIE
                else -> null
            }
        }

        AppLogger.log("H5Offline", "userOffline=$useOffline")

        // Reflection returns null when the offline class is absent or fails to construct, so the
        // plain fragment is the fallback.
        webFragment = if (useOffline)
            createOfflineWebFragment() ?: PhWebFragment() else PhWebFragment()

        webFragment?.let {
            // Committed synchronously so the fragment is attached before onCreate returns. Loss of
            // state is allowed so a commit after state saving does not throw.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.flOfflineContainer, it.apply {
                    // An intent without extras gives null here, so the fragment then gets no
                    // arguments at all, not even the start time.
                    arguments = intent.extras?.apply {
                        putLong("load_start_time", System.currentTimeMillis())
                        if (loadingUrl.isNotEmpty() && loadingType != null) {
                            // Added only when the extension was recognised; an unknown extension
                            // leaves the key absent.
                            putSerializable("KEY_NEED_LOADING_TYPE", loadingType)
                        }
                    }
                }, TAG).commitNowAllowingStateLoss()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.let { bundle ->
            for (key in bundle.keySet())
                AppLogger.log("H5Offline", "onNewIntent key=$key value=${intent.extras?.get(key)}.")
        }
        // A "url" extra of any type is turned into text and loaded before initFromIntent receives
        // the same intent.
        val url = intent?.extras?.get("url")?.toString()
        if (url != null) webFragment?.loadUrl(url)
        webFragment?.initFromIntent(intent)
    }


    override fun onResume() {
        super.onResume()
        StatusBarHelper.applyStatusBar(intent.extras, this)
    }

    private fun createOfflineWebFragment(): PhWebFragment? {
        AppLogger.log(
            "H5Offline",
            "createOfflineWebFragment. useOffline:$useOffline"
        )
        var fragment: PhWebFragment? = null
        try {
            val cls =
                Class.forName("com.cytavel.h5offline.PhOfflineNewWebFragment")
            val constructor = cls.getConstructor()
            fragment = constructor.newInstance() as PhWebFragment
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fragment
    }

    override fun onEmptyHook() {

    }

    override fun onBackPressed() {
        // The fragment gets the first chance; a null fragment or a false result falls through to
        // the default back handling.
        if (webFragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Posted after super.finish, so listeners hear of every finish call, whether it came from
        // back handling or elsewhere.
        EventBus.getDefault().post(FinishEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        StatusBarHelper.resetStatusBar(this)
    }

    fun setupImmersiveStatusBar(): String? {
        // Null only while no fragment has been created.
        return webFragment?.getCurrentUrl()
    }

    class FinishEvent
}
