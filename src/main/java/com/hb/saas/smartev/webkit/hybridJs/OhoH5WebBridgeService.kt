/*
 * Exposes the login credentials to H5 pages over the "oho_web_h5" hybrid bridge. Reading returns
 * the five values cached in SharedPrefsHelper (guid, new id, token, ticket, mobile) to the page's
 * callback id. Writing takes them from the call's JSON model, stores all five, and then asks
 * ClientIdInitializer for a client id, so the guid saved here is the one InitClientIdApiRequest
 * later reads from user_guid_cache_key.
 */
package com.hb.saas.smartev.webkit.hybridJs

import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.init.ClientIdInitializer
import org.json.JSONException
import org.json.JSONObject

/**
 * oho_web_h5 jsb
 */
@HybridService(name = "oho_web_h5")
class OhoH5WebBridgeService : BaseHybridService() {

    /**
     * Fallback with the same five keys, all empty, so the page always gets one response shape.
     */
    private fun callJsNullTokenResult(callbackId: String) {
        getJsCallbackHandler().callbackOk(JSONObject().apply {
            put("userGuid", "")
            put("userNewId", "")
            put("token", "")
            put("ticket", "")
            put("mobile", "")
        }, callbackId)
    }

    @HybridMethod
    fun smartev_getTokenAndKey(jsCallProto: JsCallProto) {
        try {
            val userGuid =
                SharedPrefsHelper.getString(activity, "user_guid_cache_key")
            val userNewId =
                SharedPrefsHelper.getString(activity, "user_new_id_cache_key")
            val token =
                SharedPrefsHelper.getString(activity, "user_token_cache_key")
            val ticket =
                SharedPrefsHelper.getString(activity, "user_ticket_cache_key")
            val mobile =
                SharedPrefsHelper.getString(activity, "user_mobile_cache_key")
            getJsCallbackHandler().callbackOk(JSONObject().apply {
                put("userGuid", userGuid)
                put("userNewId", userNewId)
                put("token", token)
                put("ticket", ticket)
                put("mobile", mobile)
            }, jsCallProto.callbackId)
        } catch (e: JSONException) {
            // If building the result fails, the page gets the empty fallback rather than no
            // callback.
            e.printStackTrace()
            callJsNullTokenResult(jsCallProto.callbackId)
        }
    }

    @HybridMethod
    fun smartev_setTokenAndKey(jsCallProto: JsCallProto) {
        try {
            // A null or empty model becomes an empty object, so every optString below yields an
            // empty string and all five stored values are overwritten with empty strings.
            val dataObj: JSONObject =
                if (jsCallProto.getModel().isNullOrEmpty()) JSONObject() else JSONObject(
                    jsCallProto.getModel()
                )
            val guid = dataObj.optString("userGuid")
            val newId = dataObj.optString("userNewId")
            val token = dataObj.optString("token")
            val ticket = dataObj.optString("ticket")
            val mobile = dataObj.optString("mobile")
            SharedPrefsHelper.putStringSync(
                activity,
                "user_guid_cache_key",
                guid
            )
            SharedPrefsHelper.putStringSync(
                activity,
                "user_new_id_cache_key",
                newId
            )
            SharedPrefsHelper.putStringSync(
                activity,
                "user_token_cache_key",
                token
            )
            SharedPrefsHelper.putStringSync(
                activity,
                "user_ticket_cache_key",
                ticket
            )
            SharedPrefsHelper.putStringSync(
                activity,
                "user_mobile_cache_key",
                mobile
            )
            // Called only after all five writes have been made.
            ClientIdInitializer.requestClientId(activity.application)
        } catch (json: JSONException) {
            // Malformed model JSON lands here before any write, so nothing is stored and no client
            // id is requested.
            json.printStackTrace()
        }
    }
}
