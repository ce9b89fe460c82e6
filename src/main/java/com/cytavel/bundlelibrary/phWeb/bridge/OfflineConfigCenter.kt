/*
 * Reads H5 hybrid and offline settings from the config center. Boolean switches go through the
 * gray-release tweaks in getBooleanConfig, and string settings come from the "hitch" and
 * "h5offline" module configs. Every property re-reads the config each time it is accessed, with no
 * caching. Config-center exceptions become null or false instead of propagating to callers, and
 * string reads are logged each time.
 */
package com.cytavel.bundlelibrary.phWeb.bridge

import com.cytavel.bundlelibrary.phWeb.debug.ConfigModel
import com.cytavel.configcenterclient.AbTestRegistry
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.PreferenceReader
import com.cytavel.publicbundle.logger.AppLogger

/**
 * H5 离线包配置中心操作
 *
 * 负责 Hybrid/Offline 模块相关配置读取。
 */
object OfflineConfigCenter {

    const val CATEGORY_HITCH = "hitch"
    const val CATEGORY_H5_OFFLINE = "h5offline"

    const val PRE_REQUEST_SWITCH_KEY = "offline_hybrid_pre_request"
    const val PRE_REQUEST_CONFIG_KEY = "offline_hybrid_pre_request_config_5_66_0"
    const val UPLOAD_IMAGE_TEST_KEY = "hybrid_upload_image_test"
    const val PAGES_CONFIG_KEY = "hybrid_pages_config_key_HelloChuxingApp"

    /**
     * 获取 hitch 分类的 PreferenceReader
     */
    private fun getHitchConfig(): PreferenceReader? {
        // Any exception while fetching the module config yields null, so callers that use ?. get a
        // null result instead of a crash.
        return try {
            ConfigCenterManager.abTest.getModuleConfig(CATEGORY_HITCH)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取 h5offline 分类的 PreferenceReader
     */
    private fun getH5OfflineConfig(): PreferenceReader? {
        return try {
            ConfigCenterManager.abTest.getModuleConfig(CATEGORY_H5_OFFLINE)
        } catch (e: Exception) {
            null
        }
    }

    private fun getConfigCenter(): AbTestRegistry? {
        return try {
            ConfigCenterManager.abTest.abTest
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取布尔开关
     */
    fun getBooleanConfig(key: String, defaultValue: Boolean = false): Boolean {
        // Reads the gray-release tweak and casts its value to Boolean; any exception, including a
        // failed cast, makes the result false.
        return try {
            ConfigCenterManager.abTest.grayRelease
                .getBooleanTweak(key, defaultValue)
                .value as Boolean
        } catch (e: Exception) {
            false
        }
    }

    // 预请求开关
    val isPreRequestEnabled: Boolean
        get() = getBooleanConfig(PRE_REQUEST_SWITCH_KEY, false)

    // 预请求配置信息
    val preRequestConfig: String?
        get() {
            // The result is null when the hitch module config cannot be fetched, and an empty
            // string when the config is fetched but the key is absent.
            val config = getHitchConfig()?.getString(PRE_REQUEST_CONFIG_KEY, "")
            AppLogger.debug("WebConfigCenter", " --- $config")
            return config
        }

    // 是否开启图片上传灰度
    val isUploadImageTestEnabled: Boolean
        get() = getBooleanConfig(UPLOAD_IMAGE_TEST_KEY, false)

    // 页面配置列表
    val hybridPageList: String?
        get() {
            val list = getH5OfflineConfig()?.getString(PAGES_CONFIG_KEY, "")
            AppLogger.debug("WebConfigCenter", " hybridPageList --- $list")
            return list
        }

    // 页面配置
    fun getPageConfig(url2MD5: String): String? {
        // The argument is used as-is as the key inside the h5offline module, with the same null
        // and empty-string results as hybridPageList.
        val config = getH5OfflineConfig()?.getString(url2MD5, "")
        AppLogger.debug("WebConfigCenter", " hybridPageConfig --- $config")
        return config
    }

    // 调试页展示的开关列表
    fun getDebugConfigList(): List<ConfigModel> {
        // Both switch values are read live when this is called and turned into "true" or "false"
        // strings for the debug page.
        val list = ArrayList<ConfigModel>()
        list.add(ConfigModel(PRE_REQUEST_SWITCH_KEY, isPreRequestEnabled.toString(), "预请求开关"))
        list.add(ConfigModel(UPLOAD_IMAGE_TEST_KEY, isUploadImageTestEnabled.toString(), "图片是否上传灰度开关"))
        return list
    }

}
