/*
 * Loads a reward-video ad and shows it. Each load call creates a reporting session in
 * sessionManager and asks the view model for this view's unit id plus its fallback ids. The view
 * model's deliverAdSources keeps only results that pass its impid, slotType and creative checks.
 * Lists that pass reach onSourcesChanged through the LiveData observer registered in init. That
 * method ignores lists tagged for another view, prepares the fallback config and hands the first
 * creative to RewardAdController. Failures go through onException to listener.onFailed and to the
 * session's reportLoadFailed, and release detaches the observer and clears all sessions.
 */
package com.cytavel.ads.widget.rewardad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.lifecycle.Observer
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.viewmodel.factory.ViewModelFactory
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.log
import com.cytavel.ads.model.AdSession
import com.cytavel.ads.reporter.AdSessionManager
import com.cytavel.ads.reporter.ParamsProvider
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.rewardad.loader.CreativeEventForwarder
import com.cytavel.ads.widget.rewardad.loader.RewardAdController
import com.cytavel.ads.widget.rewardad.failpage.RewardFallbackAdManager
import java.io.Serializable

/**
 * 激励视频广告
 */
class HBRewardAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseAdView(context, attrs, defStyleAttr) {
    /**
     * 广告栈
     */
    private var stack: List<ParamsProvider>? = null

    /**
     * 广告加载方式，取值为 [LOAD_TYPE_NONE] 或 [LOAD_TYPE_CACHED]，会传给创意加载器
     */
    private var loadType = LOAD_TYPE_NONE

    /**
     * The allowed values for loadType, which is passed to session creation and to the controller's
     * load.
     */
    companion object {
        const val LOAD_TYPE_NONE = 0

        const val LOAD_TYPE_CACHED = 1
    }

    /**
     * Holds one session per load call, looked up again in handleSourcesBean by loadSessionId and
     * emptied in release.
     */
    private val sessionManager = AdSessionManager()

    /**
     * 监听广告加载与消费的监听
     */
    internal var listener: Listener? = null

    /**
     * Held as a Lazy so the controller is only built the first time hbRewardAdLoaderManager is
     * read, in applyAdSources or attachActivity.
     */
    private val loaderManagerLazy = lazy {
        RewardAdController(context)
    }

    /**
     * Lazy so that one Observer instance is reused; removeObserver in release only detaches the
     * exact instance that init registered.
     */
    private val observerLazy = lazy {
        Observer<List<HBAdSourcesBean>> { onSourcesChanged(it) }
    }

    internal val hbRewardAdSessionManager: AdSessionManager
        get() = sessionManager

    /**
     * Shared by every load; its reporter is replaced with the current session each time a source
     * bean is handled.
     */
    private var failPageConfig: RewardFallbackAdManager = RewardFallbackAdManager()

    private val hbRewardAdLoaderManager by loaderManagerLazy

    private val observer by observerLazy

    /**
     * Must stay declared before the init block, because property initializers and init run in
     * source order and init reads viewModel.
     */
    private val viewModel = ViewModelFactory.obtainViewModel(
        this,
        HBRewardAdViewModel::class.java
    )

    init {
        this.viewModel.adSourcesListLiveData.observe(getLifecycleOwner(), observer)
    }

    /**
     * 设置激励视频广告配置信息
     */
    private fun applyAdSources(adSourceList: List<HBAdSourcesBean>) {
        // Runs before handleSourcesBean starts a load, so the controller already holds the
        // fallback config for this source list.
        failPageConfig.prepareAdSources(adUnitId, adSourceList)
        hbRewardAdLoaderManager.failPage = failPageConfig
    }

    /**
     * Returns the first bean whose impid equals adUnitId, or null when adUnitId is null or empty
     * or nothing matches.
     */
    private fun findSourceByUnitId(adSourceList: List<HBAdSourcesBean>): HBAdSourcesBean? {
        adSourceList.forEach {
            val businessId = it.impid
            if (!adUnitId.isNullOrEmpty() && businessId == adUnitId) {
                return it
            }
        }
        return null
    }

    private fun handleSourcesBean(adSourceBean: HBAdSourcesBean) {
        val extra = adSourceBean._businessExtra
        // A null session, for missing extras or an unknown id, just skips all report calls below.
        val session = sessionManager.getSession(extra?.loadSessionId)
        failPageConfig.reporter = session
        val adCreative = adSourceBean.creative
        // The condition is true when creative is null (null != false) or empty (true != false), so
        // both cases fail with code 1.
        if (adCreative?.isNullOrEmpty() != false) {
            onException(1, "数据异常 creative 是空")
            session?.reportLoadFailed(1, "数据异常 creative 是空")
            return
        }
        // Stored on the base class only after the creative check passes, so a failed bean never
        // replaces the previous one.
        adSourcesBean = adSourceBean
        session?.reportLoadSuccess()
        // Only the first creative is reported and loaded, even if more are present.
        val adSourceCreative = adCreative[0]
        session?.reportCreativeSuccess(adSourceCreative)
        //拉取广告
        hbRewardAdLoaderManager.load(
            this,
            adSourceBean,
            adSourceCreative,
            CreativeEventForwarder(this, adSourceBean),
            loadType
        )
    }

    /**
     * 广告数据接口监听,包含广告信息
     */
    private fun onSourcesChanged(adSourceList: List<HBAdSourcesBean>) {
        findSourceByUnitId(adSourceList)
            ?.also {
                // The same hashCode string is passed to AdSession.Builder.build in every load
                // method, so lists tagged for another view instance are logged and dropped.
                if (it._requestSessionId != hashCode().toString()) {
                    "错误分发 componentId:${hashCode()} sessionId:${it._requestSessionId}".log()
                    return
                }
                applyAdSources(adSourceList)
                handleSourcesBean(it)
            }
    }

    /**
     * 绑定关联的Activity
     */
    fun attachActivity(activity: Activity) {
        // Passes the activity on to the controller's onActivityDestroy and returns its result.
        return hbRewardAdLoaderManager.onActivityDestroy(activity)
    }

    /**
     * 释放数据
     */
    fun release() {
        // Container teardown, observer removal and session clearing run in that order, and a throw
        // part way skips the later steps.
        try {
            AdDebugger()
            destroyContainer()
            viewModel.adSourcesListLiveData.removeObserver(observer)
            hbRewardAdSessionManager.clearAll()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun setAdUnitIdTag(adUnitId: String?) {
        this.apply {
            tag = adUnitId
        }
        // The view model matches response beans against this id in findSourceByImpid.
        viewModel.adUnitId = adUnitId
    }

    override fun onException(
        errorCode: Int, errMsg: String, source: HashMap<String, String>?
    ) {
        super.onException(errorCode, errMsg, source)
        try {
            // Anything the listener throws is caught and discarded.
            listener?.onFailed(errorCode, errMsg)
        } catch (e: Throwable) {
        }
    }

    /**
     * 设置广告栈
     */
    fun setAdStack(stack: List<ParamsProvider>) {
        this.stack = stack
    }

    /**
     * Expects LOAD_TYPE_NONE or LOAD_TYPE_CACHED, and only affects load calls made after it is
     * set.
     */
    fun setAdsLoadType(adsLoadType: Int) {
        loadType = adsLoadType
    }

    /**
     * For adUnitId "u1" and a non-null userData, the result is {"u1": userData}; if either is
     * null, the result is null.
     */
    private fun buildExtras(userData: Any?): Map<String, Any>? =
        if (userData != null && adUnitId != null) mapOf(
            (this.adUnitId ?: "") to userData
        ) else null

    /**
     * The view's own id goes first: with fallback ids [a, b] and adUnitId "x" the list is [x, a,
     * b], and with a null adUnitId it is just [a, b].
     */
    private fun getListIds(): MutableList<String> {
        return this.failPageConfig.getAdUnitIds(adUnitId).toMutableList().also {
            this.adUnitId?.let { id ->
                it.add(0, id)
            }
        }
    }

    /**
     * 加载广告,失败和成功事件通过[setOnHBRewardAdViewListener]设置的监听回调
     * @param llExtras 本地附加数据
     * @param userData 用户数据
     */
    fun loadAd(llExtras: HashMap<String, Serializable>? = null, userData: Any? = null) {
        // The session exists before the request so that both the failure callback and the
        // AdSession id can refer to it.
        val session = sessionManager.createSession(adUnitId ?: "", stack, loadType)
        viewModel.loadAds(
            getListIds(),
            buildExtras(userData),
            Tactics.ReadNet,
            object : AdExceptionListener {
                override fun onException(
                    errorCode: Int, errMsg: String, source: HashMap<String, String>?
                ) {
                    this@HBRewardAdView.onException(errorCode, errMsg, source)
                    session.reportLoadFailed(errorCode, errMsg)
                }
            },
            session = AdSession.Builder().apply {
                // Only this entry point forwards local extras into the AdSession.
                setExtras(llExtras)
                setId(session.sessionId)
            }.build(hashCode().toString())
        )
    }

    /**
     * 按指定策略加载广告
     * @param localTactics 策略
     * @param userData 用户数据
     */
    override fun loadAdWithTactics(localTactics: Tactics, userData: Any?) {
        // Same flow as loadAd, but with the caller's tactic and no local extras.
        val session = sessionManager.createSession(adUnitId ?: "", stack, loadType)
        viewModel.loadAds(
            getListIds(),
            buildExtras(userData),
            localTactics,
            object : AdExceptionListener {
                override fun onException(
                    errorCode: Int, errMsg: String, source: HashMap<String, String>?
                ) {
                    this@HBRewardAdView.onException(errorCode, errMsg, source)
                    session.reportLoadFailed(errorCode, errMsg)
                }
            },
            session = AdSession.Builder().apply {
                setId(session.sessionId)
            }.build(hashCode().toString())
        )
    }

    override fun loadAdWithTactics(
        localTactics: Tactics, userData: Any?, srcBean: HBAdSourcesBean?
    ) {
        // This variant also passes srcBean to the view model's overload.
        val session = sessionManager.createSession(adUnitId ?: "", stack, loadType)
        (viewModel as HBRewardAdViewModel).loadAds(
            getListIds(),
            buildExtras(userData),
            localTactics,
            object : AdExceptionListener {
                override fun onException(
                    errorCode: Int, errMsg: String, source: HashMap<String, String>?
                ) {
                    this@HBRewardAdView.onException(errorCode, errMsg, source)
                    session.reportLoadFailed(errorCode, errMsg)
                }
            },
            srcBean,
            session = AdSession.Builder().apply {
                setId(session.sessionId)
            }.build(hashCode().toString())
        )
    }

    /**
     * 设置激励视频广告的监听
     */
    fun setOnHBRewardAdViewListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * 激励视频广告监听器
     */
    abstract class Listener {

        /**
         * 广告准备好时的回调，携带创意信息，默认转到[onLoaded]
         */
        open fun onCreativeReady(creativeBean: HBAdCreativeBean) {
            // Subclasses that do not override this still get onLoaded.
            onLoaded()
        }

        /**
         * 广告准备好时的回调
         */
        open fun onLoaded() {}

        /**
         * 广告加载失败
         * @param errorCode 错误码
         * @param errMsg 错误信息
         */
        open fun onFailed(errorCode: Int, errMsg: String) {}

        /**
         * 激励视频广告结果回调
         * @param isReward 是否有奖励
         * @param bundle 回传数据
         */
        open fun onResult(isReward: Boolean, bundle: Bundle) {}

        /**
         * 激励视频广告关闭
         */
        open fun onDismiss() {}

        /**
         * 激励视频广告展示曝光回调
         */
        open fun onShow() {}

        /**
         * 激励视频广告点击回调
         */
        open fun onClick() {}

        /**
         * 激励视频广告奖励回调
         */
        open fun onReward() {}

        /**
         * 激励视频广告播放完成
         */
        open fun onComplete() {}
    }

    /**
     * [HBRewardAdView]内部维护的业务数据与状态管理
     */
    class HBRewardAdViewModel : HBAdViewModel() {

        /**
         * 广告位id
         */
        var adUnitId: String? = null

        /**
         * Failure cases, in order: no bean matches adUnitId, ext.slotType is not 14 (for 13 the
         * message reads "13 不是激励视频广告位"), or creative is null or empty. On success onSuccess
         * receives the whole list, which the view searches again by unit id.
         */
        override suspend fun deliverAdSources(
            codes: List<HBAdSourcesBean>,
            onSuccess: (List<HBAdSourcesBean>) -> Unit,
            onFail: (Int, String) -> Unit,
        ) {
            val adSourceBean = findSourceByImpid(codes)
            if (adSourceBean == null) {
                onFail?.invoke(1, "接口返回数据为空")
                return
            }
            val adCreativeList = adSourceBean.creative
            //slotType 为 14 的才是激励视频广告位
            if (adSourceBean.ext?.slotType != 14) {
                onFail?.invoke(1, "${adSourceBean.ext?.slotType} 不是激励视频广告位")
                return
            }
            if (adCreativeList?.isNullOrEmpty() != false) {
                onFail?.invoke(1, "接口返回数据为空")
                return
            }
            onSuccess(codes)
        }

        /**
         * A null or empty adUnitId returns null straight away, so no load can succeed until
         * setAdUnitIdTag has set one.
         */
        private fun findSourceByImpid(codes: List<HBAdSourcesBean>?): HBAdSourcesBean? {
            val unitId = this.adUnitId
            if (unitId.isNullOrEmpty()) {
                return null
            }
            codes?.forEach {
                if (it.impid == this.adUnitId) {
                    return it
                }
            }
            return null
        }
    }
}
