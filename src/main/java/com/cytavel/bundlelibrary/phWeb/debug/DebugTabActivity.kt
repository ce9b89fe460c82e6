/*
 * Opens a tabbed debug screen for the hybrid container. start() packs a DebugParams into the
 * Intent, and initViews() reads it back and hands the same object to four config fragments. A
 * ViewPager paired with a TabLayout shows one fragment per tab. The titles and fragments lists are
 * matched by index.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.ui.view.HMUITopBar

class DebugTabActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.h5offline_debug_tab_activity

    var params: DebugParams? = null
    var titles = mutableListOf<String>() //tab标题
    var fragments = mutableListOf<Fragment>() //子页面fragment

    override fun initViews() {
        super.initViews()
        // This is null when the Activity was launched without the "debugParams" extra, and every
        // fragment then receives null.
        params = intent?.getParcelableExtra<DebugParams>("debugParams") //获取初始配置页面需要传递过来的参数
        //初始化tab子标题，内容
        titles = mutableListOf("交互体验", "性能优化", "监控安全", "顺风车业务")
        // Must keep the same length and order as titles, because the adapter serves titles[i] with
        // fragments[i]. An extra fragment would make getPageTitle index past the end of titles.
        fragments = mutableListOf(
            UIConfigFragment.newInstance(params),
            PerformanceConfigFragment.newInstance(params),
            TrackFragment.newInstance(params),
            HitchConfigFragment.newInstance(params)
        )
        findViewById<HMUITopBar>(R.id.topBar).apply {
            setTitleText("Hybrid容器Debug工具")
            setOnLeftClickListener {
                finish()
            }
        }
        //数据适配器初始化
        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getCount(): Int {
                    return fragments.size
                }

                // Returns the instance already built above instead of creating a new one, so that
                // list alone decides what each page shows.
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return titles[position]
                }
            }
        }
        //tab栏初始化
        findViewById<TabLayout>(R.id.tabLayout).apply {
            // Creates one tab per adapter page, each labelled by getPageTitle.
            setupWithViewPager(findViewById(R.id.viewPager))
        }
    }

    override fun doNothing() {

    }

    /**
     * 入口方法，供其他类调用
     */
    companion object {
        @JvmStatic
        fun start(context: Context, debugParams: DebugParams) {
            // This extra key must match the one initViews() reads.
            val intent = Intent(context, DebugTabActivity::class.java)
                .putExtra("debugParams", debugParams)
            context.startActivity(intent)
        }
    }
}
