/*
 * Shows a read-only dump of the hitch switches and settings that the config center currently
 * resolves. onViewCreated pairs each key with its live value and a label in a ConfigModel. It then
 * renders the whole list as pretty-printed JSON in the tvConfig text view. Nothing is written
 * back, so the page reflects the values only as they were when the view was created.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * 顺风车相关配置
 */
class HitchConfigFragment : BaseFragment() {
    companion object {

        /**
         * Stores params, which may be null, under "debugParams" in the arguments Bundle so the
         * value survives fragment recreation.
         */
        fun newInstance(
            params: DebugParams?
        ): HitchConfigFragment {
            val fragment = HitchConfigFragment()
            val args = Bundle()
            args.putParcelable("debugParams", params)
            fragment.arguments = args
            return fragment
        }
        /**
         * Config-center keys. Each lookup below uses these exact strings and falls back to the
         * default passed alongside them.
         */
        private const val OFFLINE_MODE_KEY = "hitch_offline_mode"
        private const val NEW_CONTAINER_KEY = "hitch_new_container_5_62_0"
        private const val PRELOAD_KEY = "hitch_driver_service_home_preload_5_64_0"
        private const val AJAX_CACHE_KEY = "hitch_offline_h5_request_cache"
        private const val AJAX_CACHE_DURATION_KEY = "hitch_offline_h5_request_cache_duration"
        private const val OFFLINE_CONFIG_KEY = "offline_config"
    }

    override fun getLayoutId(): Int {
        return R.layout.h5offline_debug_config_activity
    }

    override fun initView(view: View?, bundle: Bundle?) {
    }

    fun doNothing() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val params = it.getParcelable<DebugParams>("debugParams") //获取初始配置页面需要传递过来的参数
        }
        var configList = ArrayList<ConfigModel>()
        // Read from the abTest source, unlike the next three, which come from grayRelease. All
        // four pass false as their default.
        configList.add(
            ConfigModel(
                OFFLINE_MODE_KEY,
                ConfigCenterManager.abTest.abTest.getBooleanTweak(OFFLINE_MODE_KEY, false).value,
                "离线包总入口开关"
            )
        )
        configList.add(
            ConfigModel(
                NEW_CONTAINER_KEY,
                ConfigCenterManager.abTest.grayRelease.getBooleanTweak(NEW_CONTAINER_KEY, false).value,
                "是否走新容器"
            )
        )
        configList.add(
            ConfigModel(
                PRELOAD_KEY,
                ConfigCenterManager.abTest.grayRelease.getBooleanTweak(PRELOAD_KEY, false).value,
                "车服务预加载"
            )
        )
        configList.add(
            ConfigModel(
                AJAX_CACHE_KEY,
                ConfigCenterManager.abTest.grayRelease.getBooleanTweak(AJAX_CACHE_KEY, false).value,
                "是否使用Ajaxhook"
            )
        )
        // The number comes from the "hitch" module config with 60 as its default, and the elvis
        // operator falls back to 60 again if the call yields null.
        configList.add(
            ConfigModel(
                AJAX_CACHE_DURATION_KEY,
                ConfigCenterManager.abTest.getModuleConfig("hitch")
                    .getNumber(AJAX_CACHE_DURATION_KEY, 60) ?: 60,
                "KEY_HITCH_AJAX_OFFLINE_DURATION"
            )
        )
        // The same pattern applies here, with an empty string used if the call yields null.
        configList.add(
            ConfigModel(
                OFFLINE_CONFIG_KEY,
                ConfigCenterManager.abTest.getModuleConfig("hitch")
                    .getString(OFFLINE_CONFIG_KEY, "") ?: "",
                "KEY_OFFLINE_CONFIG"
            )
        )
        // Gson serializes the whole list. The !! throws if the fragment's view or the tvConfig
        // view is missing.
        this.view?.findViewById<TextView>(R.id.tvConfig)!!
            .setText(GsonBuilder().setPrettyPrinting().create().toJson(configList))
    }
}
