/*
 * Shows the page's UI settings as pretty-printed JSON in one text view: URL, title, top-bar and
 * progress-view flags, and the progress resource link. The params travel through the arguments
 * bundle from newInstance to onViewCreated.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment

class UIConfigFragment : BaseFragment() {

    companion object {
        fun newInstance(params: DebugParams?): UIConfigFragment {
            return UIConfigFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("debugParams", params)
                }
            }
        }
    }

    /**
     * Reuses the same layout as the other debug fragments; only its tvConfig text view is filled.
     */
    override fun getLayoutId() = com.cytavel.bundlelibrary.R.layout.h5offline_debug_config_activity

    override fun initView(view: View?, savedInstanceState: Bundle?) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = arguments?.getParcelable<DebugParams>("debugParams")
        val tvConfig = requireView().findViewById<TextView>(R.id.tvConfig)
        val items = mutableListOf<ConfigModel>()
        // Templated rows show the text "null" when params is missing, while loadingUrl below falls
        // back to an empty string instead.
        items.add(ConfigModel("url", "${params?.url}", "网页链接"))
        items.add(ConfigModel("title", "${params?.title}", "网页标题"))
        items.add(ConfigModel("showTopBar", "${params?.showTopBar}", "是否显示顶部栏"))
        items.add(ConfigModel("showProgressView", "${params?.showProgressView}", "是否显示进度条"))
        items.add(ConfigModel("loadingUrl", params?.loadingUrl ?: "", "进度条资源链接"))
        tvConfig.text = GsonBuilder().setPrettyPrinting().create().toJson(items)
    }

    fun refresh() = Unit
}
