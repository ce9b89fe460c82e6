package com.hb.saas.smartev

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.phoenix.smartev.R

/**
 * Launch screen that opens the web page after a short delay; in debug builds tapping the icon
 * opens a panel to save a local H5 URL.
 */
class SaaSEVSplashActivity : AppCompatActivity() {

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
        // page.
        handler.postDelayed(jumpRunnable, delayMillis)
    }

    private fun isDebugBuild(): Boolean {
        return false
    }

}
