/*
 * Sends A/B experiment exposure events, and batches records of experiments flagged as not counting
 * toward metrics in ExceptionInfoCache, sending them now and then as one abnormal event. init must
 * run first to set appId and create the store; until then the store is null and every ?. call on
 * it does nothing. reportExperiment is the entry point: it either builds the exposure map in
 * reportNormalUbt and passes it through reportExposeMap, or records the call on HelloThreadPool.
 * Callers can also queue experiments with addWaitTrackExperiment and report them later through
 * flushWaitTrackList.
 */
package com.cytavel.abtest.core.report

import com.cytavel.abtest.core.bean.AbExceptionInfo
import com.cytavel.abtest.core.bean.AbWaitTrackExperimentInfo
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.cache.ExceptionInfoCache
import com.cytavel.abtest.core.cache.ExceptionInfoJson
import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.abtest.core.util.AbUtils
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.UbtEvent
import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.thread.pool.HelloThreadPool
import java.util.concurrent.CopyOnWriteArrayList

/**
 * AB 实验曝光及异常上报。
 */
object ExperimentReporter {

    /**
     * A stored batch is sent once it holds this many records, even if its newest record is from
     * today.
     */
    private const val MAX_EXCEPTION_COUNT = 100

    @Volatile
    private var exceptionStore: ExceptionInfoCache? = null

    /**
     * Read each time a record is built, so records carry the appId from the latest init.
     */
    private var appId: String? = null

    // 等待上报的实验列表
    private val waitTrackList by lazy { CopyOnWriteArrayList<AbWaitTrackExperimentInfo>() }

    private fun sendUbtEvent(ubtEvent: UbtEvent) {
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    fun init(appId: String?, env: String) {
        this.appId = appId
        // The store is created only once; a later init changes appId but keeps the first env.
        if (exceptionStore == null) {
            exceptionStore = ExceptionInfoCache(env)
        }
    }

    fun reportExpose(vararg params: Pair<String, String>) {
        val event = UbtEvent("triggerExpose_galileo_ab", "platform")
        val businessInfo = HashMap<String, String>()
        // Pairs are copied in order, so a repeated key keeps its last value.
        for ((key, value) in params) {
            if (value != null) {
                businessInfo[key] = value.toString()
            }
        }
        event.putAllBusinessInfo(businessInfo)
        sendUbtEvent(event)
    }

    fun reportExposeMap(params: HashMap<String, String>) {
        val event = UbtEvent("triggerExpose_galileo_ab", "platform")
        event.putAllBusinessInfo(params)
        sendUbtEvent(event)
    }

    private fun reportAbnormalUbt(businessInfo: HashMap<String, String>) {
        val event = UbtEvent("triggerExpose_galileo_ab_abnormal", "market")
        event.putAllBusinessInfo(businessInfo)
        sendUbtEvent(event)
    }

    fun reportExperiment(experiment: Experiment?, customMetrics: Map<String, String>?) {
        experiment ?: return
        // A null isMetrics counts as true and sends an exposure event at once on the calling
        // thread; only an explicit false reaches the batching path.
        if (experiment.isMetrics == null || experiment.isMetrics!!) {
            reportNormalUbt(experiment, customMetrics)
            return
        }
        HelloThreadPool.getInstanceLazy().execute {
            try {
                val infos = exceptionStore?.getInfos()
                // An absent or empty store just gets its first record, with nothing sent.
                if (infos.isNullOrEmpty()) {
                    exceptionStore?.addInfo(buildExceptionInfo(experiment.experimentId))
                    return@execute
                }
                val last = infos.last()
                // The check uses the newest stored record before the current call is added, so the
                // current call's record is never in the batch that is sent.
                if (shouldReport(last.currentTime, infos.size)) {
                    // 有 10% 的概率进行异常上报
                    if ((1..10).random() <= 1) {
                        reportExceptionList(infos)
                    }
                    // Clearing before adding makes the current record the first of the next batch.
                    exceptionStore?.clear()
                    exceptionStore?.addInfo(buildExceptionInfo(experiment.experimentId))
                } else {
                    exceptionStore?.addInfo(buildExceptionInfo(experiment.experimentId))
                }
            } catch (e: Exception) {
                HiUbtManager.getInstance().trackEvent(CustomUbtEvent("reportUbt: ${e.message}", "ab_exception_info"))
            }
        }
    }

    /**
     * A null experiment id is stored as an empty string, stamped with the time of the call.
     */
    private fun buildExceptionInfo(experimentId: String?): AbExceptionInfo =
        AbExceptionInfo(experimentId.orEmpty(), System.currentTimeMillis(), appId)

    /**
     * For example, a newest record from yesterday, or a null time read as 0 and so a 1970 date,
     * makes isToday false and returns true; 100 records from today also return true, while 99 do
     * not.
     */
    private fun shouldReport(lastTime: Long?, size: Int): Boolean {
        // 满足其一即上报：
        // 1.最近一条记录不是今天 2.记录次数达到100次
        return !AbUtils.isToday(lastTime ?: 0L) ||
                size >= MAX_EXCEPTION_COUNT
    }

    /**
     * 上报实验曝光埋点
     */
    private fun reportNormalUbt(experiment: Experiment?, customMetrics: Map<String, String>?) {
        experiment ?: return
        try {
            val businessInfo: HashMap<String, String> = HashMap()
            businessInfo["ab_stage"] = "${experiment.stageId}"
            businessInfo["experiment_id"] = experiment.experimentId
            businessInfo["version_id"] = experiment.versionId
            businessInfo["split_key"] = experiment.splitKey
            // ubtResultType wins over resultType, and an empty string is sent when both are null.
            businessInfo["ab_error_code"] = experiment.ubtResultType ?: experiment.resultType ?: ""
            businessInfo["ab_cache_expire_time"] = experiment.cacheExpireTime ?: ""
            // Only an explicit false gives 0; null and true both give 1.
            businessInfo["galileo_isSync"] = if (experiment.isSync == false) "0" else "1"
            businessInfo["ab_data_source"] = "${experiment.localExperimentResultType}"
            businessInfo["sdkVersion"] = AbSdkInfo.getSdkVersion()

            // Custom keys that clash with reserved names never replace the fields set above; they
            // go into galileo_conflict_metrics as JSON instead.
            if (customMetrics != null && customMetrics.isNotEmpty()) {
                val conflictingParams = HashMap<String, String>()
                val validParams = HashMap<String, String>()

                for ((key, value) in customMetrics) {
                    if (isReservedKey(key)) {
                        conflictingParams[key] = value
                    } else {
                        validParams[key] = value
                    }
                }

                // 先添加非保留字段的参数
                if (validParams.isNotEmpty()) {
                    businessInfo.putAll(validParams)
                }

                // 再添加冲突参数的JSON（如果有）
                if (conflictingParams.isNotEmpty()) {
                    // For example, customMetrics {experiment_id: x, color: red} sends color as its
                    // own field and experiment_id only inside this JSON.
                    val conflictingJson = JsonUtils.toJson(conflictingParams)
                    businessInfo["galileo_conflict_metrics"] = conflictingJson
                }
            }

            reportExposeMap(businessInfo)
        } catch (exception: Exception) {
            HiUbtManager.getInstance().trackEvent(CustomUbtEvent("reportNormalUbt: ${exception.message}", "ab_exception_info"))
        }
    }

    private fun reportExceptionList(list: List<AbExceptionInfo>?) {
        list ?: return
        try {
            val businessInfo: HashMap<String, String> = HashMap()
            // All stored records go into a single experiments field, so a whole batch becomes one
            // abnormal event.
            businessInfo["experiments"] = ExceptionInfoJson.toJsonNoTime(list)
            businessInfo["sdkVersion"] = AbSdkInfo.getSdkVersion()
            reportAbnormalUbt(businessInfo)
        } catch (exception: Exception) {
            HiUbtManager.getInstance().trackEvent(CustomUbtEvent("reportExceptionUbt: ${exception.message}", "ab_exception_info"))
        }
    }

    /**
     * Any custom metric named here is moved into the conflict JSON rather than set as its own
     * field.
     */
    private val RESERVED_KEYS = arrayListOf<String>(
        "experiment_id",
        "version_id",
        "ab_stage",
        "split_key",
        "ab_cache_expire_time",
        "ab_error_code",
        "galileo_isSync",
        "galileo_retain_one",
        "galileo_retain_two",
        "galileo_retain_three",
        "galileo_retain_four",
        "galileo_retain_five",
        "galileo_conflict_metrics",
        "ab_data_source"
    )

    private fun isReservedKey(key: String): Boolean = key in RESERVED_KEYS

    // 添加到等待列表
    fun addWaitTrackExperiment(waitTrackExperimentInfo: AbWaitTrackExperimentInfo) {
        // Entries wait here until flushWaitTrackList runs.
        waitTrackList.add(waitTrackExperimentInfo)
    }

    // 更新等待列表
    fun flushWaitTrackList() {
        if (waitTrackList.isEmpty()) return
        // The list is cleared only after every entry has been iterated. If one throws, the whole
        // list stays and is reported again on the next flush. Entries added during iteration are
        // not in that iteration's snapshot and stay for the next flush.
        HelloThreadPool.getInstanceLazy().execute {
            try {
                val snapshot = waitTrackList.toList()
                for (experiment in snapshot) {
                    // Null metric values become empty strings, and each entry takes the same path
                    // as a direct call, so an entry with isMetrics false is batched rather than
                    // exposed.
                    reportExperiment(experiment.experiment, experiment.customMetrics?.mapValues { it.value.orEmpty() })
                }
                snapshot.forEach { waitTrackList.remove(it) }
            } catch (e: Exception) {
                HiUbtManager.getInstance().trackEvent(CustomUbtEvent("updateWaitUbtList: ${e.message}", "ab_exception_info"))
                e.printStackTrace()
            }
        }

    }
}
