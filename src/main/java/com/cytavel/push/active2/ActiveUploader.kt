/*
 * Sends an app activity report to the live notice API, carrying the client id and a channel token,
 * on a coroutine scope created on first use; the empty subscriber ignores the response.
 */
package com.cytavel.push.active2

import android.content.Context
import android.util.Log

import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.bundlelibrary.util.ClientIdStore
import com.cytavel.livenotice.api.ApiServiceManager
import com.cytavel.livenotice.api.LiveNoticeApiService
import com.cytavel.livenotice.api.req.ThirdActiveUploadReq
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.launch

/**
 * 注释:app活跃度数据上报
 */
object ActiveUploader {

    private val service by lazy { JobScope() }

    fun uploadActive(context: Context?, token : String?) {
        service.launch {
            ApiServiceManager.obtainService(LiveNoticeApiService::class.java)
                .activeUpload(ThirdActiveUploadReq().apply {
                    // The client id is set only when a context is given, and a null token is sent
                    // as a null channel.
                    context?.let { clientId = ClientIdStore.getClientId(it) }
                    channel = token
                })
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : ApiCallbackSubscriber<Any>(){})
        }
        // This is logged right after launch returns, not when the upload finishes.
        Log.d("activeUpload", "activeUpload running")
    }
}
