/*
 * Provides stateless helpers for resolving an experiment. They check inputs and return early with
 * an error, guard first loads through a shared id list, and build a fallback experiment when a
 * fetch fails. They also update the cache in the background and decide the result type and which
 * experiment wins. Both error results are built with status 2 and data type 3.
 */
package com.cytavel.abtest.core

import com.cytavel.abtest.core.bean.AbTestErrorInfo
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.cache.ExperimentCache
import com.cytavel.thread.pool.HelloThreadPool
import java.util.concurrent.CopyOnWriteArrayList

internal object AbTestHelper {

    @JvmStatic
    fun checkExperimentIds(experimentId: String, defaultVersionID: String, params: Map<String, String>? = null): AbTestResult? {
        return when {
            experimentId.isEmpty() -> {
                AbTestResult(experimentId, defaultVersionID, params, 2, AbTestErrorInfo("11")).also { it.dataType = 3 }
            }

            defaultVersionID.isEmpty() -> {
                AbTestResult(experimentId, defaultVersionID, params, 2, AbTestErrorInfo("12")).also { it.dataType = 3 }
            }

            else -> null
        }
    }

    @JvmStatic
    fun tryMarkNewLoad(experimentId: String, isNewLoadList: CopyOnWriteArrayList<String>): Boolean {
        return if (isNewLoadList.contains(experimentId)) {
            false
        } else {
            isNewLoadList.add(experimentId)
            true
        }
    }

    @JvmStatic
    fun createFailedExperiment(
        experimentCache: ExperimentCache?,
        isSuccess: Boolean,
        callback: (AbTestResult) -> Unit,
        experimentId: String, defaultVersionID: String,
        params: Map<String, String>?,
        startTime: Long,
        code: Int,
        msg: String?
    ): Experiment? {
        // On success this reports nothing and returns null. On failure the callback receives the
        // server code and message, and the caller gets an experiment on the default version with
        // result type 3.
        if (!isSuccess) {
            callback(AbTestResult(experimentId, defaultVersionID, params, 2, AbTestErrorInfo().setErrorInfo(code.toString(), msg)).also { it.dataType = 3 })
            return Experiment(
                experimentId, null, null,
                defaultVersionID, startTime, 0, null, "8", "",
                0, 0, 0, 0, "", params
            ).also { experiment -> experiment.markResultType(3) }
        }
        return null
    }

    @JvmStatic
    fun notifyExperiment(experiment: Experiment, experimentCache: ExperimentCache?) {
        // Runs on the network IO pool so the caller is not blocked. With a null cache the task
        // does nothing.
        HelloThreadPool.networkIO().execute {
            val list = mutableListOf<Experiment>()
            list.add(experiment)
            experimentCache?.updateExperiments(ArrayList(list))
        }
    }

    @JvmStatic
    fun resolveResultType(currentExperiment: Experiment?, localExperiment: Experiment?, defaultVersionID: String): String {
        // Example: with resultType "-1", no local experiment and versionId equal to
        // defaultVersionID, the result is "8". A different versionId gives "99".
        return when {
            currentExperiment == null -> "8"
            currentExperiment.resultType.isNullOrBlank() -> "99"
            // "-1" defers to the local experiment, or to a comparison with the default version
            currentExperiment.resultType == "-1" -> if (localExperiment != null) localExperiment.ubtResultType ?: ""
                else if (currentExperiment.versionId == defaultVersionID) "8" else "99"

            else -> currentExperiment.resultType ?: ""
        }
    }

    @JvmStatic
    fun pickExperiment(newExperiment: Experiment?, localExperiment: Experiment?): Experiment? {
        // A freshly fetched experiment always wins over the local one. The result is null only
        // when both are null.
        return newExperiment ?: localExperiment
    }
}
