/*
 * Starts the MdidSdkHelper identifier SDK once per process and routes the OAID it reports to an
 * OaidListener. Initializer.init checks privacy consent, loads the native library and certificate,
 * then calls InitSdk, storing its code and description in DeviceInfoManager.oaidState.
 * OaidIdResultListener turns the supplier callback into one string or null.
 */
package com.cytavel.deviceinfo.oaid

import android.content.Context
import android.text.TextUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.cytavel.deviceinfo.DeviceInfoManager
import com.cytavel.deviceinfo.util.DeviceInfoUtils
import com.cytavel.publicbundle.util.DeviceUtils

public class OaidSdk {
    private var initFlag: Boolean = false


    public fun init(context: Context?, oaidListener: OaidListener) {
        Initializer.init(context, oaidListener)
    }

    public companion object Initializer {
        public const val CERT_FILE_NAME = "deviceinfo.cert.pem"
        @Volatile private var sdkInited = false
        @Volatile private var certLoaded = false
        private val listeners = ArrayList<OaidListener>()

        public fun init(context: Context?, oaidListener: OaidListener) {
            // Fast path without locking; once sdkInited is true, later calls return without
            // invoking the listener.
            if (sdkInited) return
            if (!DeviceUtils.isPrivacyAgreed(context)) {
                return
            }
            synchronized(this) {
                // Rechecked under the lock so two threads passing the fast path do not both
                // initialise; the later one gets the current stored message instead.
                if (!sdkInited) {
                    try {
                        OaidReporter.recordInitTime(context)
                        System.loadLibrary("msaoaidsec")
                        if (!certLoaded) {
                            try {
                                var json: String? =
                                    DeviceInfoUtils.readTextFile(context, "netdeviceinfo.cert.pem")
                                // The text from readTextFile is tried first; an empty result falls
                                // back to the PEM in assets under CERT_FILE_NAME.
                                if (TextUtils.isEmpty(json)) {
                                    json = DeviceInfoUtils.loadPemFromAssets(context, CERT_FILE_NAME)
                                }
                                certLoaded = MdidSdkHelper.InitCert(context, json)
                            }catch (t:Throwable){
                                t.printStackTrace()
                            }
                        }
                        val result =
                            MdidSdkHelper.InitSdk(
                                context,
                                true,
                                true,
                                false,
                                false,
                                OaidIdResultListener(oaidListener, context)
                            )
                        // If the listener sets a code while InitSdk calls back synchronously, that
                        // code is replaced by this return value.
                        DeviceInfoManager.oaidState.code = result
                        DeviceInfoManager.oaidState.extra =
                            OaidReporter.describeCode(result)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        DeviceInfoManager.oaidState.code = 1
                        DeviceInfoManager.oaidState.extra = t.message
                        oaidListener.onOaidResult(null)
                    }
                    // Set after both success and failure, so a failed initialisation is not
                    // retried in this process.
                    sdkInited = true
                } else {
                    oaidListener.onOaidResult(DeviceInfoManager.oaidState.message)
                }
            }
        }

        private class OaidIdResultListener(
            private val oaidListener: OaidListener,
            private val context: Context?
        ) : IIdentifierListener {
            override fun onSupport(idSupplier: IdSupplier?) {
                if (idSupplier == null) {
                    oaidListener.onOaidResult(null)
                } else {
                    val oaid = idSupplier.getOAID()
                    // A missing or empty OAID reports null, and the end time is recorded only for
                    // a non-empty one.
                    if (oaid == null || oaid.isEmpty()) {
                        oaidListener.onOaidResult(null)
                    } else {
                        oaidListener.onOaidResult(idSupplier.getOAID())
                        OaidReporter.recordInitEndTime(this.context)
                    }
                }
            }
        }
    }
}
