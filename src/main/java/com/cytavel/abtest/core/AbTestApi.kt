/*
 * Talks to a remote experiment service for one environment, chosen by an environment tag. The
 * suspending calls wait for the reply and return it in one of three shapes: the raw response, only
 * the data, or an info object. The callback call enqueues the request and passes the result to an
 * ExperimentListener. Both suspending fetches copy the device location from the shared SDK info
 * into the request before sending it. The callback fetch sends the request exactly as it was
 * given.
 */
package com.cytavel.abtest.core

import com.talrelia.cknetworking.log.Logger
import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.abtest.core.network.AbApiService
import com.cytavel.abtest.core.network.UrlRegistry
import com.cytavel.abtest.core.bean.AbFeedbackRequest
import com.cytavel.abtest.core.bean.AbRequest
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.bean.ExperimentRespInfo
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.NetworkingFacade
import com.cytavel.networking.http.core.awaitResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AbTestApi internal constructor(envTag: String) {

    /**
     * Built once in the constructor, so an instance keeps the same environment tag for its whole
     * life.
     */
    private val api: AbApiService = NetworkingFacade
        .create(EnvUrlProvider(envTag))
        .create(AbApiService::class.java)

    suspend fun fetchExperiments(request: AbRequest): HiResponse<List<Experiment>> {
        // Overwrites the caller's request object. With no provider or no location, the codes
        // become empty strings and the coordinates 0f, so the old values never survive.
        request.adCode = AbSdkInfo.appInfoProvider?.locationInfo?.adCode ?: ""
        request.cityCode = AbSdkInfo.appInfoProvider?.locationInfo?.cityCode ?: ""
        request.lat = AbSdkInfo.appInfoProvider?.locationInfo?.lat ?: 0f
        request.lng = AbSdkInfo.appInfoProvider?.locationInfo?.lng ?: 0f

        return api.fetchExperiments(request).awaitResponse()
    }

    suspend fun sendFeedback(request: AbFeedbackRequest): String? {
        val hiResponse = api.sendFeedback(request).awaitResponse()
        // A failed call and a successful call with null data both return null, so callers cannot
        // tell them apart.
        return if (hiResponse.isSuccess) {
            hiResponse.data
        } else {
            null
        }
    }

    suspend fun fetchExperimentInfo(request: AbRequest): ExperimentRespInfo {
        request.adCode = AbSdkInfo.appInfoProvider?.locationInfo?.adCode ?: ""
        request.cityCode = AbSdkInfo.appInfoProvider?.locationInfo?.cityCode ?: ""
        request.lat = AbSdkInfo.appInfoProvider?.locationInfo?.lat ?: 0f
        request.lng = AbSdkInfo.appInfoProvider?.locationInfo?.lng ?: 0f

        val response = api.fetchExperimentInfo(request).awaitResponse()

        // The code is copied in every case, but only one of experiment or msg is set, chosen by
        // isSuccess.
        return ExperimentRespInfo().apply {
            this.code = response.code

            if (response.isSuccess) {
                this.experiment = response.data
            } else {
                this.msg = response.msg
            }
        }
    }

    fun fetchExperimentsAsync(request: AbRequest, onResult: (List<Experiment>?) -> Unit) {
        fetchExperimentsAsync(request, ListCallbackAdapter(onResult))
    }

    /**
     * Unlike the suspending fetches, this does not fill in the location fields, so they go out as
     * the caller left them.
     */
    fun fetchExperimentsAsync(request: AbRequest, onResult: ExperimentListener) {
        val api = api.fetchExperiments(request)
        api.enqueue(RetrofitCallbackAdapter(onResult))
    }

    /**
     * Lets a plain lambda act as an ExperimentListener. A null lambda turns every result into a
     * no-op.
     */
    private class ListCallbackAdapter(
        private val callback: ((List<Experiment>?) -> Unit)?
    ) : ExperimentListener {
        override fun onExperimentsLoaded(list: List<Experiment>?) {
            callback?.invoke(list)
        }
    }

    private class RetrofitCallbackAdapter(
        private val listener: ExperimentListener?
    ) : Callback<HiResponse<List<Experiment>>> {
        override fun onFailure(call: Call<HiResponse<List<Experiment>>>, t: Throwable) {
            Logger.log("abtest", "onFailure")
            // A network or conversion failure reaches the listener as a null list, the same value
            // as a non-2xx reply.
            listener?.onExperimentsLoaded(null)
        }

        override fun onResponse(call: Call<HiResponse<List<Experiment>>>, response: Response<HiResponse<List<Experiment>>>) {
            Logger.log("abtest", "onResponse , ${response.isSuccessful}")
            // Checks only the HTTP status and never the HiResponse's own success flag. A 2xx reply
            // passes on whatever data it carries, or null if the body is missing.
            if (response.isSuccessful) {
                listener?.onExperimentsLoaded(response.body()?.data)
            } else {
                listener?.onExperimentsLoaded(null)
            }
        }
    }


    private class EnvUrlProvider(private val envTag: String) : BaseUrlSelector() {
        override fun url(): String {
            // An unknown tag falls back to the entry under the empty key. If that entry is also
            // absent, the !! throws a NullPointerException.
            return UrlRegistry.urls[envTag] ?: UrlRegistry.urls[""]!!
        }

        override fun onTestFailed() {
        }
    }
}
