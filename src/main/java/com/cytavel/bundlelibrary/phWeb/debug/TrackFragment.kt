/*
 * Shows two load durations derived from DebugParams timestamps as pretty-printed JSON. newInstance
 * stores the params under "debugParams", and onViewCreated reads them back. It hands them to
 * buildItems, which subtracts the load-start timestamp from the other two.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment

class TrackFragment : BaseFragment() {

    companion object {
        fun newInstance(params: DebugParams?): TrackFragment {
            return TrackFragment().apply {
                arguments = Bundle().apply {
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
        items.addAll(buildItems(params))
        tvConfig.text = GsonBuilder().setPrettyPrinting().create().toJson(items)
    }

    /**
     * Absent params or fields become 0. For example, loadStart 1000, inWebView 1300 and
     * loadSuccess 1800 give 800 for the total row and 300 for the container row. If only
     * loadStartTimes is present, both results are negative.
     */
    private fun buildItems(params: DebugParams?): List<ConfigModel> {
        val loadStartTimes = params?.loadStartTimes ?: 0L
        val inWebViewTimes = params?.inWebViewTimes ?: 0L
        val loadSuccessTimes = params?.loadSuccessTimes ?: 0L
        val containerDurationTime = inWebViewTimes - loadStartTimes
        val loadSuccessDurationTime = loadSuccessTimes - loadStartTimes
        // The keys keep the timestamp field names, but the values are the computed differences;
        // the loadStartTimes entry carries the total.
        return mutableListOf(
            ConfigModel("loadStartTimes", "${loadSuccessDurationTime}", "加载总时长"),
            ConfigModel("inWebViewTimes", "${containerDurationTime}", "进入容器到加载完成时长")
        )
    }

    fun refresh() = Unit
}
