/*
 * Fetches a client id for this device from the server at app start, then starts push.
 * requestClientId builds a request from the cached id and device details and sends it through the
 * networking service. ClientIdCallback receives the result on the main thread. On success the
 * returned id overwrites the cache under the same key the request read, and on either outcome
 * startPush runs.
 */
package com.hb.saas.smartev.init

import android.app.Application
import android.os.Build
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.helper.push.InitClientIdApiRequest
import com.hb.saas.smartev.helper.push.InitClientIdService
import com.hb.saas.smartev.helper.push.PushTaskScheduler
import com.hb.saas.smartev.init.base.AppInitializer
import com.cytavel.bundlelibrary.util.AppInfoUtils
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import com.cytavel.publicbundle.util.DeviceUtils
import io.reactivex.android.schedulers.AndroidSchedulers

object ClientIdInitializer : AppInitializer {

    override fun initialize(app: Application, envTag: String, debug: Boolean) {
        requestClientId(app)
    }

    fun requestClientId(app: Application) {
        // The id cached by an earlier successful call is sent along; on a first launch this is
        // whatever SharedPrefsHelper.getString returns for a missing key.
        val req = InitClientIdApiRequest(app).apply {
            tenantId = "YOUR_TENANT_ID"
            clientId = SharedPrefsHelper.getString(app, "client_id_cache_key")
            imei = DeviceUtils.getImei(app)
            appVersion = AppInfoUtils.getVersionName(app)
            phoneMode = Build.MODEL
            osVersion = Build.VERSION.RELEASE
        }
        // The callback runs on the main thread, so the preference write and the push start also
        // run there.
        ServiceFactory.createService<InitClientIdService>(InitClientIdService::class.java)
            .initClientId(req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClientIdCallback(app))
    }

    private fun startPush(app: Application) {
        PushTaskScheduler.getInstance().run {
            start(app)
            registerPush(app)
        }
    }

    // Push is started whether or not the client id could be fetched.
    class ClientIdCallback(val app: Application) : ApiCallbackSubscriber<String>() {

        override fun onApiSuccess(data: String?) {
            saveClientId(data)
        }

        fun saveClientId(data: String?) {
            // The base subscriber's success handling runs before storing; data may be null and is
            // passed to putString unchanged.
            super.onApiSuccess(data)
            try {
                SharedPrefsHelper.putString(app, "client_id_cache_key", data)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This sits in finally, so a preference write that throws still starts push.
                ClientIdInitializer.startPush(app)
            }
        }

        override fun onApiFailed(statusCode: Int, errorMsg: String) {
            super.onApiFailed(statusCode, errorMsg)
            try {
                ClientIdInitializer.startPush(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
