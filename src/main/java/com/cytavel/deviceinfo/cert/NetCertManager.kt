/*
 * Keeps a locally written certificate file in step with the server. checkCertUpdate decides
 * whether a refresh is needed, and fetchCert queries the API on the IO dispatcher and compares the
 * returned MD5 with the one kept in shared preferences; only a different, non-blank MD5 causes the
 * file to be rewritten. After a rewrite the MD5 and expiration are saved and, unless the config
 * switch is off, OAID retrieval is restarted through DeviceInfoManager, falling back to OaidSdk on
 * an empty id. Progress is reported through CertUbtReporter.
 */
package com.cytavel.deviceinfo.cert

import android.app.Application
import android.content.Context
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.deviceinfo.DeviceInfoManager
import com.cytavel.deviceinfo.api.DeviceInfoApi
import com.cytavel.deviceinfo.api.request.NetOAIDInfoReq
import com.cytavel.deviceinfo.callback.ResultCallback
import com.cytavel.deviceinfo.model.TransferOAIDModel
import com.cytavel.deviceinfo.oaid.OaidListener
import com.cytavel.deviceinfo.oaid.OaidSdk
import com.cytavel.deviceinfo.cert.CertUbtReporter.reportNewCert
import com.cytavel.deviceinfo.cert.CertUbtReporter.reportStatus
import com.cytavel.deviceinfo.service.ApiServiceProvider
import com.cytavel.deviceinfo.util.DeviceInfoPrefs
import com.cytavel.deviceinfo.util.DeviceInfoUtils
import com.cytavel.networking.http.core.awaitResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetCertManager {

    private val scope = JobScope()

    private const val CERT_MD5_KEY = "lastCertMD5Key"
    private const val EXPIRATION_KEY = "expirationTimeKey"

    /**
     * A null context is ignored; whether a refresh is needed is decided entirely by
     * DeviceInfoUtils.needsCertificateUpdate.
     */
    fun checkCertUpdate(context: Context?) {
        if (context == null) return
        if (DeviceInfoUtils.needsCertificateUpdate(context)) {
            reportStatus("需要更新证书，请求接口")
            fetchCert(context)
        } else {
            reportStatus("不需要更新证书")
        }
    }

    private fun fetchCert(context: Context) {
        scope.launch(Dispatchers.IO) {
            val response = ApiServiceProvider.createService(DeviceInfoApi::class.java)
                .queryOaidInfo(NetOAIDInfoReq()).awaitResponse()
            try {
                val model = response.data
                if (!response.isSuccess || model == null) {
                    reportStatus("net data is null")
                    return@launch
                }

                val newMd5 = model.certificateMd5
                val lastMd5 = getLastCertMd5(context)

                // An absent MD5, or one equal to the stored value, leaves the file alone but still
                // refreshes the stored expiration; e.g. stored "abc" and returned "abc" only
                // updates EXPIRATION_KEY.
                if (newMd5.isNullOrBlank() || newMd5 == lastMd5) {
                    reportStatus("证书不需要更新")
                    saveExpiration(context, model)
                    return@launch
                }

                // 写入新证书
                reportNewCert()
                val result = DeviceInfoUtils.writeTextFile(context, "netdeviceinfo.cert.pem", model.certificate)
                reportStatus("证书更新结果：: $result")

                // The MD5 is stored after the write whatever its result, so a later fetch
                // returning the same MD5 takes the no-update branch.
                saveCertInfo(context, model)
                initOaid(context)
            } catch (t: Throwable) {
                t.printStackTrace()
                reportStatus("NetCertManager Throwable: ${t.message}")
            }
        }
    }

    private fun getLastCertMd5(context: Context): String {
        return DeviceInfoPrefs.getPrefs(context).getString(CERT_MD5_KEY, "") ?: ""
    }

    /**
     * Missing values are stored as 0 and an empty string.
     */
    private fun saveCertInfo(context: Context, model: TransferOAIDModel) {
        DeviceInfoPrefs.getPrefs(context).edit()
            .putLong(EXPIRATION_KEY, model.expirationTime ?: 0L)
            .putString(CERT_MD5_KEY, model.certificateMd5 ?: "")
            .apply()
    }

    private fun saveExpiration(context: Context, model: TransferOAIDModel) {
        DeviceInfoPrefs.getPrefs(context).edit()
            .putLong(EXPIRATION_KEY, model.expirationTime ?: 0L)
            .apply()
    }

    private fun initOaid(context: Context) {
        // The switch defaults to true, so OAID re-initialisation runs unless the Platform module
        // config turns it off.
        val enabled = ConfigCenterManager.abTest.getModuleConfig("Platform")
            .getBoolean("after_new_cert_init_oaid", true)

        if (enabled == false) return

        (context as? Application)?.let { app ->
            DeviceInfoManager.init(app, OaidCallback(context))
        }
    }

    private class OaidCallback(private val context: Context) : ResultCallback {
        override fun onResult(result: String?) {
            // The OaidSdk fallback runs only when DeviceInfoManager reports an empty device id.
            if (DeviceInfoUtils.isEmptyDeviceId(result)) {
                OaidSdk.Initializer.init(context, CertUpdateCallback(context))
            }
        }

        private class CertUpdateCallback(private val context: Context) : OaidListener {
            override fun onOaidResult(oaid: String?) {
                // An empty result sets state 1008612 and leaves the saved OAID unchanged; a
                // non-empty one sets state 0 and persists it.
                if (oaid.isNullOrEmpty()) {
                    DeviceInfoManager.oaidState.updateState(1008612)
                } else {
                    DeviceInfoManager.oaidState.updateState(0)
                    DeviceInfoPrefs.saveOaid(context, oaid)
                }
            }
        }
    }
}
