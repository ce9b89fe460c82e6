/*
 * Renders a read-only snapshot of offline-resource, container-reuse, WebP and pre-request switches
 * as pretty-printed JSON in one text view. newInstance packs DebugParams into the arguments
 * bundle, and onViewCreated reads them back. It mixes them with values from OfflineConfigCenter,
 * the config center's gray-release tweaks and "hitch" module config, and a page-config list cached
 * in SharedPreferences. Then it serializes the whole ConfigModel list with Gson once. Nothing
 * updates the text after the view is built.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.phWeb.bridge.OfflineConfigCenter
import com.cytavel.bundlelibrary.phWeb.model.PageConfig
import com.cytavel.configcenterclient.ConfigCenterManager

class PerformanceConfigFragment : BaseFragment() {

    companion object {
        fun newInstance(params: DebugParams?): PerformanceConfigFragment {
            return PerformanceConfigFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one read in onViewCreated; a null params is stored
                    // as-is and later comes back as a null lookup.
                    putParcelable("debugParams", params)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.h5offline_debug_config_activity

    override fun initView(view: View?, savedInstanceState: Bundle?) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = arguments?.getParcelable<DebugParams>("debugParams")
        val tvConfig = requireView().findViewById<TextView>(R.id.tvConfig)
        val items = mutableListOf<ConfigModel>()
        // String templates turn a missing params into the literal text "null", so every
        // params-backed row still appears.
        items.add(ConfigModel("offlineStatus", "${params?.offlineStatus}", "是否启动离线资源"))
        items.add(ConfigModel("resourceOptimizeOpen", "${params?.resourceOptimizeOpen}", "是否启用资源优化"))
        items.add(ConfigModel("containerReuseOpen", "${params?.containerReuseOpen}", "是否启用容器复用"))
        items.add(ConfigModel("hybrid_upload_image_test", "${OfflineConfigCenter.isUploadImageTestEnabled}", "图片是否上传灰度开关"))
        items.add(ConfigModel("webp_status_5_64_0", "${ConfigCenterManager.abTest.grayRelease.getBooleanTweak("webp_status_5_64_0", false).value}", "WebP开关"))
        items.add(ConfigModel("offline_hybrid_open_test", "${ConfigCenterManager.abTest.grayRelease.getBooleanTweak("offline_hybrid_open_test", false).value}", "Hybrid开关"))
        items.add(ConfigModel("enableX5WebView", "${params?.enableX5WebView}", "是否开启X5容器"))
        // Passes the Boolean itself rather than a template, so Gson writes a bare JSON true/false
        // here instead of a quoted string.
        items.add(ConfigModel("offline_static_res_cache_enable_5800", ConfigCenterManager.abTest.grayRelease.getBooleanTweak("offline_static_res_cache_enable_5800", false).value, "是否开启静态资源缓存"))
        // Both the lookup default and the elvis give "0", so the row shows "0" whether the key is
        // absent or the call returns null.
        items.add(ConfigModel("offline_hybrid_reuse_count_5_63_0", ConfigCenterManager.abTest.getModuleConfig("hitch").getString("offline_hybrid_reuse_count_5_63_0", "0") ?: "0", "容器复用个数"))
        items.add(ConfigModel("webp_config_5_64_0", ConfigCenterManager.abTest.getModuleConfig("hitch").getString("webp_config_5_64_0", "") ?: "", "Webp配置信息"))
        items.add(ConfigModel("", "${params?.preRequestConfig}", "预请求配置信息"))
        items.add(ConfigModel("offline_hybrid_pre_request", "${OfflineConfigCenter.isPreRequestEnabled}", "预请求开关"))
        // context!! throws if the fragment is detached; the JSON stored under "list_page_configs"
        // is parsed as a list of PageConfig.
        val pageConfigs = GsonUtils.fromJson<List<PageConfig>>(context!!.getSharedPreferences("h5offline", Context.MODE_PRIVATE).getString("list_page_configs", ""), object : TypeToken<List<PageConfig>>() {}.type)
        // A null parse result falls back to an empty list, so the row always serializes as a JSON
        // array.
        items.add(ConfigModel("list_page_configs", pageConfigs ?: emptyList<PageConfig>(), "GetPageConfigs接口数据"))
        OfflineConfigCenter.isUploadImageTestEnabled
        // Because value is Any, nested lists and Booleans come out as real JSON structures
        // alongside the quoted strings.
        tvConfig.text = GsonBuilder().setPrettyPrinting().create().toJson(items)
    }

    fun refresh() = Unit
}
