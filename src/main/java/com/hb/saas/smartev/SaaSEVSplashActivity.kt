package com.hb.saas.smartev

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cytavel.ads.dataservice.model.HBSplashElementBean
import com.cytavel.ads.widget.splash.HBSplashPageView
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.phoenix.smartev.R

/**
 * Launch screen: shows the splash ad when one is ready and opens the web page when it ends, else
 * opens the web page after a short delay; in debug builds tapping the icon opens a panel to save a
 * local H5 URL.
 */
class SaaSEVSplashActivity : AppCompatActivity() {

    companion object {
        /** The app's splash ad slot on the ad server; HBSplashPageView.prepareAdUnit preloads its ad. */
        const val SPLASH_AD_UNIT_ID = "saas_ev_splash"

        /** Extra (boolean): the app came back from the background, so the hot-start splash ad is shown. */
        const val EXTRA_HOT_START = "hot_start"
    }

    private var splashPageView: HBSplashPageView? = null

    private var delayMillis = 500L
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var jumpRunnable: Runnable

    private lateinit var debugViewContainer: LinearLayout
    private lateinit var debugUrlEditText: EditText
    private lateinit var debugConfirmButton: Button
    private lateinit var debugCancelButton: Button
    private val debugUrlKey = "DEBUG_LOCAL_H5_URL"

    // 调试包下按环境设置跳转延时
    private fun configureDelay() {
        // isDebugBuild always returns false, so the delay stays at 500 ms.
        if (!isDebugBuild()) return

        val envName = "pro"

        delayMillis = if (envName == "fat" || envName == "uat"|| envName == "pre") {
            1000L
        } else {
            500L
        }
    }

    /**
     * With envName fixed to "pro" this always returns the production URL and never reads the saved
     * debug URL.
     */
    private fun resolveUrl(): String {
        val envName = "pro"
        val isEnvTest = envName == "fat" || envName == "uat"
        val isEnvPre = envName == "pre"
        val isDebugBuildType = isEnvTest || isEnvPre

        // 测试环境优先使用保存的调试链接
        return if (isDebugBuildType) {
            val savedDebugUrl = SharedPrefsHelper.getString(this, debugUrlKey)
            // A saved URL only wins when non-empty; an empty string falls back to the
            // pre-production URL.
            if (savedDebugUrl.isNotEmpty()) {
                savedDebugUrl
            } else {
                "https://pro-web.example?tenantId=t_cn_tenant"
            }
        } else {
            "https://web.example?tenantId=t_cn_tenant"
        }
    }

    private fun bindViews() {
        // Outside debug builds the debug views stay unbound, so the listeners below that use them
        // are never attached.
        if (!isDebugBuild()) return
        val splashAppIconIv = findViewById<ImageView>(R.id.splash_app_icon_iv)
        debugViewContainer = findViewById(R.id.debug_view_container)
        debugUrlEditText = findViewById(R.id.debug_url_edit_text)
        debugConfirmButton = findViewById(R.id.debug_confirm_button)
        debugCancelButton = findViewById(R.id.debug_cancel_button)

        // 设置默认值
        debugUrlEditText.setText(SharedPrefsHelper.getString(this, debugUrlKey))

        // 设置点击监听器
        splashAppIconIv.setOnClickListener { showDebugPanel(splashAppIconIv, it) }
        debugConfirmButton.setOnClickListener { saveDebugUrl(it) }
        debugCancelButton.setOnClickListener { hideDebugPanel(splashAppIconIv, it) }
    }

    // 4. 辅助方法：显示调试面板
    private fun showDebugPanel(splashAppIconIv: ImageView, @Suppress("unused") v: View) {
        // Cancels the pending jump so the user can edit the URL without the activity leaving.
        handler.removeCallbacks(jumpRunnable)
        splashAppIconIv.visibility = View.GONE
        debugViewContainer.visibility = View.VISIBLE
    }

    // 5. 辅助方法：保存并执行操作
    private fun saveDebugUrl(@Suppress("unused") v: View) {
        val inputUrl = debugUrlEditText.text.toString().trim()
        if (inputUrl.isNotEmpty()) {
            SharedPrefsHelper.putString(this, debugUrlKey, inputUrl)
            Toast.makeText(this, "调试链接已保存，下次启动时生效", Toast.LENGTH_SHORT).show()
            // The saved URL is read only at the next launch; this run closes without jumping.
            handler.postDelayed({ closeActivity()}, 500)
        } else {
            Toast.makeText(this, "请输入有效的调试链接", Toast.LENGTH_SHORT).show()
        }
    }

    // 6. 辅助方法：关闭 Activity
    private fun closeActivity() {
        finish()
    }

    // 7. 辅助方法：隐藏调试面板
    private fun hideDebugPanel(splashAppIconIv: ImageView, @Suppress("unused") v: View) {
        debugViewContainer.visibility = View.GONE
        splashAppIconIv.visibility = View.VISIBLE
        // Restarts the jump with a fixed 500 ms delay, not delayMillis.
        handler.postDelayed(jumpRunnable, 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hb_saas_ev_splash_activity)

        // Must run before jumpRunnable is assigned and posted; the icon listener only fires later,
        // after jumpRunnable is set.
        bindViews()
        configureDelay()

        jumpRunnable = Runnable {
            val resolvedUrl = resolveUrl()
            // 跳转到 Web 页面
            SaaSEVRealmWebActivity.launch(
                this,
                url = resolvedUrl,
                statusBarColor = 0,
            )
            finish()
        }

        // Posted on the main looper; the runnable calls finish() itself after launching the web
        // page. With a splash ad the page opens when the ad ends instead.
        if (!showSplashAd()) {
            handler.postDelayed(jumpRunnable, delayMillis)
        }
    }

    /**
     * Shows the cold-start splash ad cached by the splash preload, or on a hot start
     * the one the hot-start preloader holds, over this page; false when there is none to show.
     */
    private fun showSplashAd(): Boolean {
        val hotStart = intent.getBooleanExtra(EXTRA_HOT_START, false)
        if (!hotStart && !HBSplashPageView.checkAdUnit(SPLASH_AD_UNIT_ID)) return false
        val splashPage = HBSplashPageView(this)
        splashPageView = splashPage
        findViewById<ViewGroup>(android.R.id.content).addView(
            splashPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val element = HBSplashElementBean(SPLASH_AD_UNIT_ID, R.drawable.hello_bike_ic_launcher).apply {
            hasHotSplash = hotStart
            fromPageID = "splash"
        }
        val bottomLogo = ImageView(this).apply { setImageResource(R.drawable.hello_bike_ic_launcher) }
        // The splash may end more than once (error and close); the page opens on the first end.
        splashPage.showSplash(element, bottomLogo, onSplashEvent = {
            if (!isFinishing) jumpRunnable.run()
        })
        return true
    }

    override fun onDestroy() {
        splashPageView?.release()
        super.onDestroy()
    }

    private fun isDebugBuild(): Boolean {
        return false
    }

}
