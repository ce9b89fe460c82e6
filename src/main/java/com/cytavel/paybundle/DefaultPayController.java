/*
 * Adapts PayController onto one pay module instance. The set-up calls store credentials, location
 * codes and server settings, and pay combines the page's order data with those codes into a JSON
 * order for doPay. It maps the module's callbacks onto PayCallback. Credentials also go to the
 * global CKPayment instance through an IToken. The location codes live in fields, so
 * setLocationInfo must come before pay for them to be sent.
 */
package com.cytavel.paybundle;

import android.content.Context;

import com.cytavel.paybundle.model.entity.HBPayData;
import com.dalbelio.module.pay.CKPayment;
import com.dalbelio.module.pay.CarkeyPayModuleCore;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IToken;

import org.json.JSONObject;

import java.util.Map;

/**
 * The PayController of the web page: hands each order to a CarkeyPayModuleCore (pre-order on the pay
 * server, then WeChat or Alipay) without its detail page, and relays the module's result.
 */
public class DefaultPayController implements PayController {

    private final CarkeyPayModuleCore payModule;
    private String cityCode;
    private String adCode;
    private String systemCode;

    public DefaultPayController(Context context) {
        payModule = new CarkeyPayModuleCore(context);
    }

    @Override
    public void setCredentials(final String token, final String userGuid) {
        payModule.registerTokenKey(token, userGuid);
        // The anonymous IToken captures this call's values and returns userGuid as the ticket.
        CKPayment.getInstance().init(new IToken() {
            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getTicket() {
                return userGuid;
            }
        });
    }

    @Override
    public void setLocationInfo(String cityCode, String adCode, String systemCode) {
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.systemCode = systemCode;
    }

    @Override
    public void setSandbox(boolean sandbox) {
        // sandbox true turns https off; false turns it on.
        payModule.setIsHttps(!sandbox);
    }

    @Override
    public void initPayConfig(String apiAddress, String version, String channel) {
        payModule.registerParam(apiAddress, version, channel);
    }

    @Override
    public void pay(HBPayData payData, final PayCallback callback) {
        try {
            JSONObject param = new JSONObject();
            Map<String, Object> params = payData.getParams();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
            }
            // These puts follow the copied params, so they overwrite same-named keys. A null code
            // removes the key, because org.json's put drops null values.
            param.put("cityCode", cityCode);
            param.put("adCode", adCode);
            param.put("systemCode", systemCode);
            JSONObject order = new JSONObject();
            if (payData.getApiAddress() != null) {
                order.put("url", payData.getApiAddress());
            }
            order.put("param", param);
            // One action name serves both wxAction and aliAction.
            order.put("wxAction", payData.getActionName());
            order.put("aliAction", payData.getActionName());
            order.put("payType", payData.getPayType());
            order.put("price", payData.getAmount());
            // onPayStart fires only after the order is built. If doPay itself throws, the catch
            // then also reports -1.
            callback.onPayStart();
            payModule.doPay(order.toString(), new IPayCallback() {
                @Override
                public void onPreSuccess(String orderId, String order) {
                }

                @Override
                public void onPreFailure(int code, String msg) {
                    // A pre-order failure never reads as paid, because code 0 becomes -1. For
                    // example, (0,"x") gives -1, while (3,"y") passes through as 3.
                    callback.onPayResult(code == 0 ? -1 : code, msg);
                }

                @Override
                public void onPayResult(Context context, int code) {
                    callback.onPayResult(code, "");
                }
            });
        } catch (Exception e) {
            // getMessage may return null, so the message passed here can be null.
            callback.onPayResult(-1, e.getMessage());
        }
    }
}
