/*
 * Parses a cloud-control JSON string once, at construction, into switches that decide whether
 * offline packages, offline-map projects, WebView preloading, network preheating and off-screen
 * pre-raster are on. Both package controls go through parseControl. It fills per-name maps through
 * a callback and returns the default used for names without an entry. The ability flags are
 * nullable so the query methods can tell an absent key from false. Any parse failure is caught, so
 * the object can still be queried and answers from its defaults.
 */
package com.cytavel.hb.web

import org.json.JSONObject

/**
 * web的特殊能力的控制配置
 * @param appVersionCode 当前APP安装包的版本code
 * @param configJson 远程云控配置任数据
 */
class HbWebConfig(appVersionCode: String, configJson: String) {

    // 离线包控制，默认开启
    private var defaultBizSwitch = true
    /**
     * Both defaults start true, so without a usable control object packages and projects stay
     * enabled unless a per-name entry says otherwise.
     */
    private var defaultProjectSwitch = true

    // 离线包内部配置项，使用懒加载初始化
    private val bizSwitches by lazy {
        hashMapOf<String, Boolean>()
    }

    // 离线地图内部项目引用配置项，使用懒加载初始化
    private val bizProjectSwitches by lazy {
        hashMapOf<String, HashMap<String, Boolean>>()
    }

    // 特殊能力的控制开关
    private var preloadWebView : Boolean ?= null
    private var reuseWebView: Boolean ?= null
    private var offscreenPreRaster: Boolean ?= null
    private var netPreheat: Boolean ?= null

    private var realmApmUrl: String ?= null
    private var realmApmMd5: String ?= null

    // 初始化读取云控配置数据
    init {
        try {
            val config = JSONObject(configJson)
            // The callback fills bizSwitches before parseControl returns, so the per-package
            // entries and the default come from the same control object.
            defaultBizSwitch = parseControl(appVersionCode, config, "offline_control") { bizName, isEnabled ->
                bizSwitches[bizName] = isEnabled
            }

            // Every per-project entry is stored under the fixed key "HbAMap", so isProjectEnabled
            // finds entries only for that viewType; any other viewType gets the default.
            defaultProjectSwitch = parseControl(appVersionCode, config, "offline_map_control") { bizName, isEnabled ->
                bizProjectSwitches.getOrPut("HbAMap") { hashMapOf() }[bizName] = isEnabled
            }

            // The has() guards keep a flag null when its key is absent, letting the getters apply
            // their own fallback; a present but non-boolean value becomes false through
            // optBoolean.
            if (config.has("preload_WebView")) {
                preloadWebView = config.optBoolean("preload_WebView")
            }
            if (config.has("reuse_WebView")) {
                reuseWebView = config.optBoolean("reuse_WebView")
            }
            if (config.has("offscreen_PreRaster")) {
                offscreenPreRaster = config.optBoolean("offscreen_PreRaster")
            }
            if (config.has("net_preheat")) {
                netPreheat = config.optBoolean("net_preheat")
            }
            // optString yields an empty string for a url or md5 missing inside the object.
            if (config.has("realm_apm_control")) {
                config.optJSONObject("realm_apm_control")?.let { obj ->
                    realmApmUrl = obj.optString("url")
                    realmApmMd5 = obj.optString("md5")
                }
            }
        } catch (e: Exception) {
            // Malformed JSON ends up here; values assigned before the failing step are kept and
            // the rest stay at their defaults.
            e.printStackTrace()
        }
    }

    fun isPreloadWebViewEnabled(): Boolean {
        // Without an explicit preload_WebView value, the answer comes from HbWebContainerStrategy
        // strategy 2.
        return preloadWebView ?: HbWebContainerStrategy.isStrategyEnabled(2)
    }

    // 判断离线包是否启用
    fun isBizEnabled(biz: String): Boolean {
        return bizSwitches[biz] ?: defaultBizSwitch
    }

    // 判断离线地图是否启用
    fun isProjectEnabled(
        viewType: String,
        projectName: String?
    ): Boolean {
        // A null project name skips the map lookup and uses the offline_map_control default.
        if (projectName == null) return defaultProjectSwitch

        return bizProjectSwitches[viewType]?.get(projectName) ?: defaultProjectSwitch
    }

    // 判断网络预热是否开启
    fun isNetPreheatEnabled(): Boolean {
        return netPreheat ?: false
    }
    // 判断屏幕外渲染是否开启
    fun isOffscreenPreRasterEnabled(): Boolean {
        return offscreenPreRaster ?: false
    }

    // region apm监控
    fun getRealmApmControl(): Pair<String?, String?> {
        return realmApmUrl to realmApmMd5
    }
    // endregion


    private fun parseControl(
        appVersion: String,
        json: JSONObject,
        key: String,
        callback: (String, Boolean) -> Unit
    ): Boolean {
        // A missing control object returns true and triggers no callbacks.
        val controlObj = json.optJSONObject(key) ?: return true
        val masterSwitch = controlObj.optBoolean("master_switch", true)
        val versionControl = controlObj.optJSONObject("version_controls")?.let {
            try {
                // getBoolean throws when the version key is missing or not boolean-like; that
                // becomes null, so master_switch decides.
                it.getBoolean(appVersion)
            } catch (e: Exception) {
                null
            }
        }
        // Parse project-specific controls
        val projectControls = controlObj.optJSONObject("project_controls")
        projectControls?.run {
            keys().forEach { bizName ->
                val project = optJSONObject(bizName)
                // Only projects that list the current version are reported. With appVersion "101"
                // and project_controls {"trip":{"101":false}}, callback("trip", false) runs, while
                // a project without "101" is skipped and later falls back to the default.
                if (project?.has(appVersion) == true) {
                    val fallback = project.optBoolean(appVersion, true)
                    callback(bizName, fallback)
                }
            }
        }
        // Example: master_switch false with version_controls {"101":true} returns true for "101"
        // and false for any other version.
        return versionControl ?: masterSwitch
    }
}
