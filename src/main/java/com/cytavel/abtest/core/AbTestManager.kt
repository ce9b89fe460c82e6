/*
 * Provides a single app-wide A/B test manager that answers experiment lookups from a local
 * ExperimentCache, from a timed per-experiment network fetch, or with the caller's default
 * version. Initialization runs once: it stores the application context and identifiers, creates
 * the cache and the AbTestApi requester, marks the manager ready, starts exposure reporting, and
 * then pulls every experiment in the background. getAbTestResult answers through a callback and
 * may go to the network, while getABTestCacheResultWithId answers synchronously from the cache
 * only and also works before initialization. Failures along these paths are sent to the server as
 * feedback on the IO dispatcher.
 */
package com.cytavel.abtest.core

import android.content.Context
import com.talrelia.cknetworking.log.Logger
import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.abtest.core.config.AppInfoProvider
import com.cytavel.abtest.core.request.ExperimentFetcher
import com.cytavel.abtest.core.request.TimeoutTask
import com.cytavel.abtest.core.bean.AbFeedbackRequest
import com.cytavel.abtest.core.bean.AbRequest
import com.cytavel.abtest.core.bean.AbTestErrorInfo
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.bean.AbTestResultSingleRequest
import com.cytavel.abtest.core.bean.AbWaitTrackExperimentInfo
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.bean.SplitKeyTypeEnum
import com.cytavel.abtest.core.cache.ExperimentCache
import com.cytavel.abtest.core.report.ExperimentReporter
import com.cytavel.abtest.core.util.AbUtils
import com.cytavel.thread.pool.HelloThreadPool
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * AB 测试管理类
 */
open class AbTestManager {
    /**
     * Log tag for the debug lines written during init and the full experiment pull.
     */
    private val TAG = "abtest"

    companion object {
        const val DEFAULT_TIMEOUT = 500
        const val DEFAULT_REQUEST_TIMEOUT = 5000L
        /**
         * splitKeyType given to Experiment objects built locally for default results, so they can
         * be reported like server experiments.
         */
        const val DEFAULT_SPLIT_TYPE = "8"

        /**
         * Used for the code and message of a failed full pull when the response or its fields are
         * null.
         */
        const val EMPTY_VALUE = ""
        const val EMPTY_TEXT = ""
        /**
         * Created eagerly, so getSingleton and getInstance always return this same object.
         */
        private val INSTANCE = AbTestManager()


        fun getSingleton(): AbTestManager {
            return INSTANCE
        }

        @JvmStatic
        fun getInstance(): AbTestManager {
            return getSingleton()
        }

        /**
         * Ignores cancelable and never sets AbSdkInfo.appInfoProvider, so the app key and app
         * version read from the provider in later requests stay whatever was assigned before.
         */
        @Deprecated(message = "请使用下面有config参数的init方法,此方法已不兼容")
        @JvmStatic
        fun initWithEnv(context: Context,@Suppress("UNUSED_PARAMETER")cancelable: Boolean?,env:String){
            getSingleton().initInternal(context,env)
        }

        /**
         * The provider is stored before initInternal because initialization and every later
         * request read it; a null provider or env gives an empty env.
         */
        @JvmStatic
        fun init(context: Context,appConfig: AppInfoProvider){
            AbSdkInfo.appInfoProvider = appConfig
            getSingleton().initInternal(context,AbSdkInfo.appInfoProvider?.getEnv()?:"")
        }

        // 空实现
        @JvmStatic
        fun reset(){
        }
    }

    /**
     * Set to true only at the end of initInternal, after the cache and requester exist; while it
     * is false, getAbTestResult returns the default and getABTestCacheResultWithId queues its
     * reports.
     */
    @Volatile
    private var ready: Boolean = false
    /**
     * Set at the start of initInternal, so repeated init calls return at once even while the first
     * call is still running.
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * Kept so applyUserSplitKey can rebuild the cache if it is missing.
     */
    private var appContext:Context? = null
    // AB测试接口使用的设备id
    private var deviceId: String? = null
    /**
     * Holds the app's version name, not the provider's app key; it is passed to
     * ExperimentReporter.init and to ExperimentFetcher next to the provider values.
     */
    private var appKey:String? = null
    private var env = ""
    /**
     * Null until init, so the fetch and feedback calls made through it with ?. do nothing before
     * then.
     */
    private var requester: AbTestApi? = null
    @Volatile
    private var experimentCache: ExperimentCache? = null
    //每个实验id在使用期间刷新的key值集合
    private val syncedExperimentIds = CopyOnWriteArrayList<String>()

    /**
     * Order matters: cache and requester are created before ready is set, and the reporter is
     * initialized before it flushes the reports queued while not ready; the full experiment pull
     * starts last.
     */
    private fun initInternal(context:Context, env:String){
        if (initialized) return
        Logger.debug(TAG, "CytaVelAbTest init")
        initialized = true
        val appContext = context.applicationContext
        this.appContext = appContext
        this.env = env
        appKey = AbUtils.getVersionName(appContext)

        deviceId = AbUtils.getSsid(appContext)

        // An existing cache is reused even if it was built with a different env passed to
        // getABTestCacheResultWithId.
        if (experimentCache == null) {
            experimentCache = ExperimentCache(appContext, env)
        }
        requester = AbTestApi(env)
        ready = true
        //初始化ubt上报
        ExperimentReporter.init(appKey,env)
        //上报等待追踪的值
        ExperimentReporter.flushWaitTrackList()
        //拉取abtest数据
        fetchExperiments()
    }

    /**
     * Convenience overload with the default wait and no extra maps.
     */
    fun getAbTestResult(
        experimentId: String,
        defaultVersionID: String,
        callback: (AbTestResult) -> Unit
    ) {
        getAbTestResult(experimentId, defaultVersionID, DEFAULT_TIMEOUT.toLong(), null, null, null, callback)
    }

    fun getAbTestResult(
        experimentId: String,
        defaultVersionID: String,
        timeout: Long,
        callback: (AbTestResult) -> Unit
    ) {
        getAbTestResult(experimentId, defaultVersionID, timeout, null, null, null, callback)
    }

    /**
     * The fourth AbTestResult argument marks the source as used here: 0 for a fresh network
     * result, 1 for a cached experiment, 2 for the caller's default, which also gets dataType 3. A
     * valid cache entry answers immediately; otherwise a fetch runs, and a timeout handler answers
     * with the cache or the default if the fetch is too slow.
     */
    fun getAbTestResult(
        experimentId: String,
        defaultVersionID: String,
        timeout: Long = DEFAULT_TIMEOUT.toLong(),
        logExtra: MutableMap<String, String>? = null,
        layerExtra: MutableMap<String, String>? = null,
        exposureExtra: MutableMap<String, String>? = null,
        callback: (AbTestResult) -> Unit
    ) {
        // A non-null value means the ids failed validation; that result goes straight to the
        // caller.
        AbTestHelper.checkExperimentIds(experimentId, defaultVersionID, logExtra)?.let { validation ->
            callback(validation)
            return
        }
        // Before init finishes, the caller gets the default version with error "14" and no request
        // is made.
        if (!ready) {
            val ret = AbTestResult(
                experimentId,
                defaultVersionID,
                logExtra,
                2,
                AbTestErrorInfo("14")
            ).also { it.dataType = 3 }
            callback(ret)
            return
        }

        // Read once into a local so that every later step uses the same instance of the volatile
        // field.
        val cache = experimentCache
        if (cache == null) {
            val ret = AbTestResult(
                experimentId,
                defaultVersionID,
                logExtra,
                2,
                AbTestErrorInfo("14")
            ).also { it.dataType = 3 }
            callback(ret)
            return
        }

        val isNewLoad = AbTestHelper.tryMarkNewLoad(experimentId, syncedExperimentIds)
        // Any error reading the cache is treated as having no cached entry.
        val cachedExperiment = try { cache.getExperiments()[experimentId] } catch (e: Throwable) { null }
        cachedExperiment?.markResultTypeFromCache()

        val maxWaitingTime = AbUtils.resolveTimeout(timeout, cachedExperiment)

        // There is no return here: after this default answer, the two cache branches below are
        // skipped because they need a non-zero wait, and the code goes on to start the fetcher and
        // the request.
        if (maxWaitingTime == 0L) {
            val ret = AbTestResult(experimentId, defaultVersionID, logExtra, 2)
                .also { it.dataType = 3 }
            callback(ret)
        }

        // Entry present and not expired for this load: answer from the cache and report the
        // exposure, with no network request.
        if (maxWaitingTime != 0L && cachedExperiment?.isExperimentExpire(isNewLoad) == false) {
            val ret = AbTestResult(experimentId, cachedExperiment.versionId, cachedExperiment.versionArgs, 1)
                .also { it.dataType = cachedExperiment?.localExperimentResultType ?: 0 }
            callback(ret)

            ExperimentReporter.reportExperiment(cachedExperiment, exposureExtra)
            return
        }

        // An entry that is expired but has isSync false is still served from the cache without a
        // request.
        if (maxWaitingTime != 0L && cachedExperiment != null && cachedExperiment.isSync == false) {
            val ret = AbTestResult(experimentId, cachedExperiment.versionId, cachedExperiment.versionArgs, 1)
                .also { it.dataType = cachedExperiment?.localExperimentResultType ?: 0 }
            callback(ret)

            ExperimentReporter.reportExperiment(cachedExperiment, exposureExtra)
            return
        }

        // These come from the provider and differ from this.appKey, which holds the version name;
        // both are handed to the fetcher.
        val appKey = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppKey()
        val appVersion = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppVersion()

        // A new fetcher is created for each call, so its timeout and done state apply to this
        // lookup only.
        val fetcher = ExperimentFetcher(requester, deviceId, appKey, appVersion, this.appKey)

        // Runs when maxWaitingTime passes first: the caller gets the cached entry, or else the
        // default with error "13". In the default case a synthetic Experiment whose localCacheTime
        // is the wait is reported. Every timeout also uploads feedback "10041".
        fetcher.start(maxWaitingTime) {
            if (cachedExperiment != null) {
                val ret = AbTestResult(
                    experimentId,
                    cachedExperiment.versionId,
                    cachedExperiment.versionArgs,
                    1,
                    AbTestErrorInfo("13")
                ).also { it.dataType = cachedExperiment?.localExperimentResultType ?: 0 }
                callback(ret)

                ExperimentReporter.reportExperiment(cachedExperiment, exposureExtra)
            } else {
                val ret = AbTestResult(
                    experimentId,
                    defaultVersionID,
                    logExtra,
                    2,
                    AbTestErrorInfo("13")
                ).also { it.dataType = 3 }
                callback(ret)

                val fallbackExp = Experiment(
                    experimentId = experimentId,
                    versionId = defaultVersionID,
                    versionArgs = logExtra,
                    localCacheTime = maxWaitingTime,
                    splitKeyType = DEFAULT_SPLIT_TYPE,
                ).also { it.markResultType(3) }
                ExperimentReporter.reportExperiment(fallbackExp, exposureExtra)
            }

            uploadFeedback(experimentId, "10041", "")
        }

        // The cached entry's cache time, version id and config version are sent with the request;
        // with nothing cached they are 0 and empty.
        val lastLocalCacheTime = cachedExperiment?.localCacheTime ?: 0L
        val lastConfigVersion  = cachedExperiment?.versionId.orEmpty()
        val lastSettingsHash   = cachedExperiment?.configVersion.orEmpty()

        val req = AbTestResultSingleRequest(
            experimentId = experimentId,
            cacheTime = lastLocalCacheTime,
            cacheVersion = lastConfigVersion,
            customVariable = layerExtra,
            defaultArgs = logExtra,
            isNewLoad = isNewLoad,
            configVersion = lastSettingsHash

        )

        // The listener calls callback and reports only when hasDone is false, so a lookup the
        // timeout handler has already answered is not answered again here.
        fetcher.fetch(req, object : ExperimentFetcher.Callback {
            override fun onResult(trialExperiment: Experiment?, hasDone: Boolean) {
                // Error "15" covers a response that has no experiment; a null result falls back to
                // the cached entry.
                val error = AbTestErrorInfo("15")
                var experiment = trialExperiment
                if (experiment == null) {
                    if (!hasDone) {
                        uploadFeedback(
                            experimentId,
                            "15",
                            error.message ?: EMPTY_TEXT
                        )
                    }
                    experiment = cachedExperiment
                } else {
                    // A fresh experiment gets its reporting result type from a comparison with the
                    // cached entry and the default version.
                    experiment.ubtResultType = AbTestHelper.resolveResultType(experiment, cachedExperiment, defaultVersionID)
                }

                if (experiment == null) {
                    // Nothing fresh and nothing cached: the helper builds the failed result;
                    // "15".toIntOrNull() gives the code 15.
                    val fallback = AbTestHelper.createFailedExperiment(experimentCache, hasDone, callback, experimentId, defaultVersionID, logExtra, maxWaitingTime, "15".toIntOrNull() ?: 0, error.message ?: EMPTY_TEXT)
                    if (fallback != null && !hasDone) {
                        ExperimentReporter.reportExperiment(fallback, exposureExtra)
                    }
                    return
                }

                if (!hasDone) {
                    // The source code is 0 even when the experiment is the cached fallback; only a
                    // new object is passed on to notifyExperiment.
                    val ret = AbTestResult(experiment.experimentId, experiment.versionId, experiment.versionArgs, 0)
                        .also { it.dataType = experiment.localExperimentResultType }
                    callback(ret)

                    ExperimentReporter.reportExperiment(experiment, exposureExtra)
                    if (experiment != cachedExperiment) AbTestHelper.notifyExperiment(experiment, experimentCache)
                }
            }

            // When not yet answered, the cached entry is preferred, then a failed experiment; the
            // feedback upload below runs whether or not the lookup was already answered.
            override fun onError(code: Int, errorMessage: String?, hasDone: Boolean) {
                if (!hasDone) {
                    if (cachedExperiment != null) {
                        val ret = AbTestResult(
                            experimentId,
                            cachedExperiment.versionId,
                            cachedExperiment.versionArgs,
                            1
                        ).also { it.dataType = cachedExperiment?.localExperimentResultType ?: 0 }
                        callback(ret)

                        ExperimentReporter.reportExperiment(cachedExperiment, exposureExtra)
                    } else {
                        val fallback = AbTestHelper.createFailedExperiment(
                            experimentCache,
                            hasDone,
                            callback,
                            experimentId,
                            defaultVersionID,
                            logExtra,
                            maxWaitingTime,
                            code,
                            errorMessage
                        )
                        if (fallback != null) {
                            ExperimentReporter.reportExperiment(fallback, exposureExtra)
                        }
                    }
                }

                uploadFeedback(experimentId, code.toString(), errorMessage.orEmpty())
            }
        })
    }

    /**
     * Synchronous and cache-only, with no network. If no cache exists yet, one is built from the
     * given context and env, and that env is also stored; when a cache already exists, env is
     * ignored. Exposures use layerExtra and are reported now if ready, or else queued for the
     * flush done during init.
     */
    fun getABTestCacheResultWithId(context: Context, env:String, experimentId: String, defaultVersionID: String, logExtra: MutableMap<String, String>? = null, layerExtra: MutableMap<String, String>? = null): AbTestResult {

        AbTestHelper.checkExperimentIds(experimentId, defaultVersionID, logExtra)?.let { validation ->
            return validation
        }

        if(experimentCache == null) {
            this.env = env
            experimentCache = ExperimentCache(context.applicationContext,env)
        }

        // The cache is non-null after the check above; a read error gives the default branch.
        var experiment = try { experimentCache!!.getExperiments()[experimentId] } catch (e: Throwable) { null }

        val ret: AbTestResult
        if (experiment != null) {
            experiment.markResultTypeFromCache()
            ret = AbTestResult(experimentId, experiment.versionId, experiment.versionArgs, 1)
                .also { it.dataType = experiment.localExperimentResultType }
        } else {
            ret = AbTestResult(experimentId, defaultVersionID, logExtra, 2)
                .also { it.dataType = 3 }
            // A synthetic experiment with result type 3 lets the default answer be reported like a
            // cached one.
            experiment = Experiment(experimentId = experimentId, versionId = defaultVersionID, versionArgs = logExtra, splitKeyType = DEFAULT_SPLIT_TYPE)
                .also { it.markResultType(3) }
        }
        //上报结果
        if(ready){
            ExperimentReporter.reportExperiment(experiment,layerExtra)
        }else{
            ExperimentReporter.addWaitTrackExperiment(
                AbWaitTrackExperimentInfo(
                    experiment,
                    layerExtra
                )
            )
        }
        return ret
    }

    /**
     * Uses the stored env, which is empty before init or before an earlier call with an env.
     */
    fun getABTestCacheResultWithId(context: Context, experimentId: String, defaultVersionID: String, logExtra: MutableMap<String, String>? = null, layerExtra: MutableMap<String, String>? = null): AbTestResult {
        return getABTestCacheResultWithId(context, env, experimentId, defaultVersionID, logExtra, layerExtra)
    }

    /**
     * 删除userSplitKey类型的实验缓存
     * */
    fun applyUserSplitKey(){
        // Does nothing before init; after init the cache is rebuilt from appContext if missing,
        // then entries whose split key type is USER are removed.
        if(!ready) {
            return
        }
        if(experimentCache == null){
            experimentCache = ExperimentCache(appContext!!,env)
        }
        experimentCache?.removeBySplitKeyType(SplitKeyTypeEnum.USER.splitKeyTypeCode)
    }

    /**
     * 在后台线程删除userSplitKey类型的数据
     * **/
    fun applyUserSplitKeyInBackground(){
        // Runs the same removal on the shared pool, so the caller does not wait for cache I/O.
        HelloThreadPool.getInstanceLazy().execute{applyUserSplitKey()}
    }

    /**
     * Pulls all experiments through TimeoutTask; a null result or one not marked success uploads
     * feedback with no experiment id.
     */
    private fun fetchExperiments() {
        val task = TimeoutTask {
            return@TimeoutTask runFetchExperiments()
        }
        task.onResult {
            if (it?.success != true) {
                uploadFeedback(null, it?.code ?: "", it?.message ?: "")
            }
        }
        task.execute()
    }

    /**
     * Sends the cached config versions and the device id; isNewLoad is true only when a cache
     * exists and hasCache reports nothing stored.
     */
    private suspend fun runFetchExperiments(): TimeoutTask.TaskResult {
        val cachedVersions = experimentCache?.getConfigVersions()
        val appKey = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppKey()
        val appVersion = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppVersion()
        val timestamp = System.currentTimeMillis()
        val request = AbRequest(
            experimentConfigVersion = cachedVersions,
            appVersion = appVersion,
            ssId = deviceId,
            timestamp = timestamp
        ).apply {
            isNewLoad = experimentCache?.let { !it.hasCache() } ?: false
        }

        val response = requester?.fetchExperiments(request)
        // No requester, no response or a failed response gives a failed result with the server
        // code and message, if any.
        if (response == null || !response.isSuccess) {
            val ret = TimeoutTask.TaskResult()
            ret.success = false
            ret.code = response?.code?.toString() ?: EMPTY_VALUE
            ret.message = response?.msg ?: EMPTY_VALUE
            return ret
        }
        val experiments = response.data
        // A successful response with an empty or null list is reported as error "15", and the
        // cache is left unchanged.
        if (experiments.isNullOrEmpty()) {
            val error = AbTestErrorInfo("15")
            val ret = TimeoutTask.TaskResult()
            ret.success = false
            ret.code = error.code
            ret.message = error.message
            return ret
        }
        val start = System.currentTimeMillis()
        Logger.debug(TAG, "ab result = ${experiments.size}")
        try {
            // The list is cast to ArrayList for the cache; exceptions from the update are caught
            // and ignored, and success is still returned.
            experimentCache?.updateExperiments(experiments as ArrayList<Experiment>)
        } catch (e: Exception) {
        }
        val end = System.currentTimeMillis()
        Logger.debug(TAG, "ab result = ${experiments.size}, end = ${end - start}")
        val ret = TimeoutTask.TaskResult()
        ret.success = true
        return ret
    }

    /**
     * Sends the feedback without waiting, on the IO dispatcher; a null experiment id, as used for
     * the full pull, is sent as empty, while getResultApi receives the nullable id.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun uploadFeedback(experimentId: String?, errorCode: String, errorMessage: String) {
        val id = experimentId.orEmpty()
        val appKey = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppKey()
        val appVersion = AbSdkInfo.appInfoProvider?.getAppConfig()?.getAppVersion()
        val timestamp = System.currentTimeMillis()
        val resultApi = AbUtils.getResultApi(experimentId)
        val feedback = AbFeedbackRequest(
            experimentId = id,
            appVersion = appVersion,
            ssId = deviceId,
            timestamp = timestamp,
            failType = errorCode,
            traceInfo = errorMessage,
            failAction = resultApi
        )
        GlobalScope.launch(Dispatchers.IO) {
            requester?.sendFeedback(feedback)
        }
    }

    /**
     * 重新拉取实验数据
     */
    fun refresh() {
        // Does nothing before init; otherwise it repeats the full experiment pull done at startup.
        if (!ready) return
        fetchExperiments()
    }
}
