/*
 * Bridges gateway requests to AbTestManager: each annotated method reads experiment parameters
 * from the ServiceEntity params map, asks the manager for a result and flattens it into a HashMap
 * that it passes to the entity's callback. fetch goes through the asynchronous getAbTestResult and
 * replies from inside its result lambda, while fetchCache reads the cached result synchronously
 * and replies at once. Both send the same shape: experimentId and versionId (empty string when
 * null), versionArgs only when present, type, and an error map with code and message when the
 * result carries an error.
 */
package com.cytavel.abtest.sparrow

import com.cytavel.abtest.core.AbTestManager
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity

@SparrowService("galileosdk")
class AbTestSparrowService : BaseSparrowService() {

    @SparrowMethod("fetch")
    fun fetchAbTestResult(serviceEntity: ServiceEntity) {
        try {
            // experimentId and defaultVersionId are required: if either is absent or not a String,
            // the cast throws, the outer catch logs it and the callback is never invoked.
            val experimentId = serviceEntity.params["experimentId"] as String
            val defaultVersionId = serviceEntity.params["defaultVersionId"] as String
            // These are safe casts. A timeout that is not an Int, such as the string "1200",
            // becomes null and the request below uses 500, while an Int 1200 is passed as 1200L.
            val timeout = serviceEntity.params["timeout"] as? Int
            @Suppress("UNCHECKED_CAST")
            val defaultArgs =
                serviceEntity.params["defaultArgs"] as? MutableMap<String, String>
            @Suppress("UNCHECKED_CAST")
            val customVariable =
                serviceEntity.params["customVariable"] as? MutableMap<String, String>
            @Suppress("UNCHECKED_CAST")
            val customMetrics =
                serviceEntity.params["customMetrics"] as? MutableMap<String, String>

            // The reply is sent only from inside this lambda, so the caller's callback fires when
            // the manager delivers a result, not necessarily before fetchAbTestResult returns.
            AbTestManager.getInstance()
                .getAbTestResult(
                    experimentId,
                    defaultVersionId,
                    (timeout ?: 500).toLong(),
                    defaultArgs,
                    customVariable,
                    customMetrics
                ) { abTestResult ->

                    try {
                        // Errors while building the reply or calling back are caught here, because
                        // the outer try does not cover the lambda if it runs after getAbTestResult
                        // has returned.
                        val map = HashMap<String, Any?>()
                        map["experimentId"] = abTestResult.experimentId ?: ""
                        map["versionId"] = abTestResult.versionID ?: ""
                        abTestResult.versionArgs?.let {
                            map["versionArgs"] = it
                        }
                        map["type"] = abTestResult.type

                        abTestResult.error?.let {
                            val errorMap = HashMap<String, Any?>()
                            errorMap["code"] = it.code ?: ""
                            errorMap["message"] = it.message ?: ""
                            map["error"] = errorMap
                        }

                        serviceEntity.callback.onCallback(map)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SparrowMethod("fetchCache")
    fun fetchAbTestCacheResult(serviceEntity: ServiceEntity) {
        try {
            val experimentId = serviceEntity.params["experimentId"] as String
            val defaultVersionId = serviceEntity.params["defaultVersionId"] as String
            @Suppress("UNCHECKED_CAST")
            val defaultArgs =
                serviceEntity.params["defaultArgs"] as? MutableMap<String, String>

            @Suppress("UNCHECKED_CAST")
            val customMetrics =
                serviceEntity.params["customMetrics"] as? MutableMap<String, String>

            // Unlike fetch, no timeout or customVariable is read. The cached lookup also needs the
            // entity's applicationContext and returns its result directly.
            val abTestResult = AbTestManager.getInstance()
                .getABTestCacheResultWithId(
                    serviceEntity.applicationContext,
                    experimentId,
                    defaultVersionId,
                    defaultArgs,
                    customMetrics
                )
            val map = HashMap<String, Any?>()
            map["experimentId"] = abTestResult.experimentId ?: ""
            map["versionId"] = abTestResult.versionID ?: ""
            abTestResult.versionArgs?.let {
                map["versionArgs"] = it
            }
            map["type"] = abTestResult.type

            abTestResult.error?.let {
                val errorMap = HashMap<String, Any?>()
                errorMap["code"] = it.code ?: ""
                errorMap["message"] = it.message ?: ""
                map["error"] = errorMap
            }
            serviceEntity.callback.onCallback(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
