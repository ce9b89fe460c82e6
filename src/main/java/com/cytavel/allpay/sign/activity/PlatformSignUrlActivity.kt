/*
 * Reads type and signStr from the incoming URI's query string, shows a toast and finishes when the
 * URI or either value is missing, and otherwise hands off to dispatchSign. Each sign path decodes
 * signStr as JSON and calls into AllPay with a callback. That callback shows a toast and finishes
 * on success or failure, but does neither once the activity is already finishing or destroyed.
 */
package com.cytavel.allpay.sign.activity

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.allpay.AllPay
import com.cytavel.allpay.R
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.model.HBPFPSignChannel
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.ui.widget.CustomToast

/**
 * 通过scheme接收平台签约请求，按签约类型分发签约
 */
class PlatformSignUrlActivity : AppCompatActivity() {

    companion object {
        const val PATH = "/platform_pay/sign"
        const val TYPE_KEY = "type"
        const val SIGN_STR_KEY = "signStr"
        const val LOG_TAG = "platform_pay"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent?.data
        if (data == null) {
            finish()
            return
        }
        // A null value and an empty value both count as missing to TextUtils.isEmpty.
        val type = data.getQueryParameter(TYPE_KEY)
        if (TextUtils.isEmpty(type)) {
            CustomToast.show(this, getString(R.string.sign_url_model_sign_type_empty))
            finish()
            return
        }

        val signStr = data.getQueryParameter(SIGN_STR_KEY)
        if (TextUtils.isEmpty(signStr)) {
            CustomToast.show(this, getString(R.string.sign_url_model_sign_str_empty))
            finish()
            return
        }

        Log.i(LOG_TAG, "signType=$type signStr=$signStr")
        // Both non-null assertions rest on the isEmpty checks above.
        dispatchSign(type!!, signStr!!)
    }


    /**
     * Matching uses exact string equality, so any other value, even one differing only in case,
     * gets the not-supported toast.
     */
    private fun dispatchSign(type: String, signStr: String) {
        if (type == HBSignType.SIGN_CHANNEL_ALI.type) {
            signWithAli(signStr)
        } else if (type == HBSignType.BALANCE.type) {
            signWithBalance(signStr)
        } else {
            CustomToast.show(this, getString(R.string.sign_url_model_sign_type_not_support))
            finish()
        }
    }

    private fun signWithAli(signStr: String) {
        // signStr is URI-decoded before parsing, and a null parse result finishes without a toast.
        // The bean is then forced to show loading and to the ALI channel, whatever the JSON said.
        val signContractBean: SignContractBean = JsonUtils.fromJson(Uri.decode(signStr), SignContractBean::class.java)
                ?: run { finish();return }
        signContractBean.needLoadingView = true
        signContractBean.signChannel = HBPFPSignChannel.ALI.type
        AllPay.signContract(this, signContractBean, object : SignCallback {
            override fun onSuccess() {
                // The result may arrive after the activity has closed, and then it shows no toast
                // and calls no finish.
                if (isFinishingOrDestroyed()) return
                CustomToast.show(this@PlatformSignUrlActivity, getString(R.string.sign_url_model_success))
                finish()
            }

            override fun onFailure(code: Int, msg: String) {
                if (isFinishingOrDestroyed()) return
                CustomToast.show(this@PlatformSignUrlActivity, msg)
                finish()
            }
        })
    }

    private fun signWithBalance(signStr: String) {
        val map: Map<*, *> = JsonUtils.fromJson(Uri.decode(signStr), Map::class.java)
                ?: run { finish();return }
        // A missing or non-string actionOrigin becomes an empty string, which is still passed to
        // signByAction.
        val actionOrigin = map["actionOrigin"] as? String ?: ""
        AllPay.signByAction(this, actionOrigin, object : SignCallback {
            override fun onSuccess() {
                if (isFinishingOrDestroyed()) return
                CustomToast.show(this@PlatformSignUrlActivity, getString(R.string.sign_url_model_success))
                finish()
            }

            override fun onFailure(code: Int, msg: String) {
                if (isFinishingOrDestroyed()) return
                CustomToast.show(this@PlatformSignUrlActivity, msg)
                finish()
            }
        })
    }

    private fun isFinishingOrDestroyed(): Boolean {
        return isFinishing || isDestroyed
    }
}
