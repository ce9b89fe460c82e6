/*
 * Builds the request body for a payment call from a PayProData. getJsonParam merges the caller's
 * extra JSON with the chosen action, the token, the version and, when it matches the cached login,
 * a ticket. buildPayParam then Base64-encodes that JSON, encrypts it with NewRC4Util under the
 * data's key, Base64-encodes the result again and wraps it with the plain token and a source tag.
 * Both methods return null on any failure.
 */
package com.dalbelio.module.pay.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dalbelio.module.pay.CKPayment;
import com.dalbelio.module.pay.data.PayProData;

import org.json.JSONObject;

public class ConversionUtil {
    public static String buildPayParam(PayProData payProData, int nextAction) {
        String token = payProData.getToken();
        String key = payProData.getKey();
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            String json = getJsonParam(payProData, nextAction);
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so those
            // newlines are part of what gets encrypted and sent.
            String base64Data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String rdData = NewRC4Util.encrypt(key, base64Data);
            String base64RdData = Base64.encodeToString(rdData.getBytes(), Base64.DEFAULT);
            param.put("data", new String(base64RdData));

            String channelId = payProData.getChannelId();
            String version = payProData.getVersion();
            // Channel id and version are joined with no separator, so channel "12" and version "3"
            // give "Android123".
            param.put("source", "Android" + channelId + version);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return param.toString();
    }

    /**
     * nextAction 1 sets action from getWxAction and 2 from getAliAction, the same codes
     * PayDetailView uses for its two rows; any other value leaves whatever action the param JSON
     * already had.
     */
    public static String getJsonParam(PayProData payProData, int nextAction) {
        try {
            JSONObject json = null;
            String paramStr = payProData.getParam();
            if (paramStr != null && paramStr.trim().length() > 0) {
                json = new JSONObject(payProData.getParam());
            } else {
                json = new JSONObject();
            }
            if (nextAction == 1) {
                json.put("action", payProData.getWxAction());
            } else if (nextAction == 2) {
                json.put("action", payProData.getAliAction());
            }
            // token and version always overwrite keys of the same name taken from the param JSON.
            json.put("token", payProData.getToken());
            json.put("version", payProData.getVersion());
            if (CKPayment.getInstance().getToken() != null) {
                String ticket = CKPayment.getInstance().getToken().getTicket();
                String cacheToken = CKPayment.getInstance().getToken().getToken();
                if (!TextUtils.isEmpty(cacheToken) && !TextUtils.isEmpty(ticket)) {
                    // ticket is added only when the cached login has both a token and a ticket and
                    // the cached token equals this order's token, ignoring case.
                    if (!TextUtils.isEmpty(payProData.getToken()) && payProData.getToken().equalsIgnoreCase(cacheToken)) {
                        json.put("ticket", ticket);
                    }
                }
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
