/*
 * Bridges web-page payment and signing requests, under the name "ThirdPay", to the AllPay library.
 * Creating the service makes sure AllPay is configured once. aliPayOrSign requires a logged-in
 * token and fetches third-party pay data through PayManager. It then either pays or starts the
 * signing activity, depending on "type". Both paths end in callback, which always replies
 * callbackOk with a numeric state and message. The reply goes to the callback id of the most
 * recent aliPayOrSign call, which is kept in payJsCallProto.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.JsCallProto;
import com.dalbelio.hybrid.host.HybridHost;
import com.dalbelio.module.pay.preorder.WXPreOrder;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.allpay.AllPay;
import com.cytavel.allpay.PayManager;
import com.cytavel.allpay.init.AllPayConfig;
import com.cytavel.allpay.init.AllPayConfigManager;
import com.cytavel.allpay.paycomponent.callback.PaymentCallback;
import com.cytavel.allpay.paycomponent.callback.ResultCallback;
import com.cytavel.allpay.sign.SignAndGrantActivity;
import com.cytavel.allpay.sign.SignUrls;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.networking.http.core.HttpClientManager;
import com.cytavel.networking.http.core.ServiceFactory;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.transactorlibrary.modulebridge.router.ModuleRouter;

import org.json.JSONObject;

@HybridService(name = "ThirdPay")
public class HybridThirdPayServie extends BaseHybridService {
    private static final String TAG = "HybridSystemService";
    /**
     * Holds the call whose callback id receives pay and sign results. Each aliPayOrSign overwrites
     * it, so results of an earlier pending request go to the newest call's id.
     */
    private JsCallProto payJsCallProto;
    //支付
    public static final String THIRD_BUSINESS_TYPE_PAY = "PAY";
    //签约
    public static final String THIRD_BUSINESS_TYPE_SIGN = "SIGN";
    /**
     * State values sent to the page: 0 means success and -1 means failure.
     */
    private static int PAY_STATE_SUCCESS = 0;
    private static int PAY_STATE_ERROR = -1;

    /**
     * Configures AllPay as soon as the host attaches, so the bridge methods can use PayManager.
     */
    @Override
    protected void onCreate(HybridHost host) {
        super.onCreate(host);
        initAllPay(getActivity());
    }

    /**
     * Sets up AllPay for the page's payment bridges once: the payment gateway is the app's API
     * server, WeChat Pay uses the app's WeChat app id.
     */
    static void initAllPay(Context context) {
        // Returns early once a config exists, so AllPay is initialized only once however many
        // pages create this service.
        if (AllPayConfigManager.INSTANCE.getConfig() != null) return;
        AllPayConfig config = new AllPayConfig();
        config.setRetrofit(ServiceFactory.create(new HttpClientManager.DefaultUrlService()));
        config.setWxAppId(WXPreOrder.APP_ID);
        AllPay.initialize(context, config);
    }


    /**
     * Sends SignUrls.getWebSignUrl() under "returnUrl", and callbackFail if that throws.
     */
    @HybridMethod
    public void getAliReturnUrl(final JsCallProto jsCallProto) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnUrl", SignUrls.getWebSignUrl());
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } catch (Exception e) {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
            AppLogger.error(TAG, "h5 getCityInfo error", e);
        }
    }


    @HybridMethod
    public void aliPayOrSign(final JsCallProto jsCallProto) {

        // Without a token it routes to the login action and returns. The page gets no callback in
        // this case.
        if (TextUtils.isEmpty(RepositoryHolder.getInstance().getUserRepository().getToken())) {
            ModuleRouter.start(getActivity(), "action.user.login");
            return;
        }

        try {
            payJsCallProto = jsCallProto;
            JSONObject params = new JSONObject(jsCallProto.getModel());

            // getString throws on a missing field. The catch below only logs, so the page gets no
            // reply.
            final String type = params.getString("type");
            final String serialNumber = params.getString("serialNumber");
            final String thirdCode = params.getString("thirdCode");


            PayManager.requestThirdPayInfo(type, RepositoryHolder.getInstance().getUserRepository().getUserId(),
                    serialNumber,
                    thirdCode,
                    new ResultCallback() {
                @Override
                public void onSuccess(String s) {
                    // Types other than PAY and SIGN end here with no callback to the page.
                    if (THIRD_BUSINESS_TYPE_PAY.equals(type)) {
                        doPay(s);
                    } else if (THIRD_BUSINESS_TYPE_SIGN.equals(type)) {
                        doSign(s);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback(PAY_STATE_ERROR, message);
                }
            });

        } catch (Exception e) {
            AppLogger.error(TAG, "h5 call phone error", e);
        }

    }

    private void doPay(String data) {
        PayManager.pay(getActivity(), 2, data, new PaymentCallback() {
            @Override
            public void onSuccess() {
                callback(PAY_STATE_SUCCESS);
            }

            @Override
            public void onFailure(int i, String s) {
                callback(PAY_STATE_ERROR, s);
            }
        });
    }

    private void doSign(String data) {
        SignAndGrantActivity.startWithSignUri(getActivity(), data, new SignAndGrantActivity.SignCallback() {
            @Override
            public void onSuccess() {
                callback(PAY_STATE_SUCCESS);
            }

            @Override
            public void onError(int i, String s) {
                // Signing errors are reported with a fixed message instead of the library's
                // message.
                callback(PAY_STATE_ERROR, "签约失败");
            }
        });
    }

    private void callback(int state) {
        callback(state, "");
    }

    /**
     * Failures are also sent through callbackOk, so the page must read "state" to tell success
     * from failure.
     */
    private void callback(int state, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", state);
            jsonObject.put("msg", msg);
            getJsCallbackHandler().callbackOk(jsonObject, payJsCallProto.getCallbackId());
        } catch (Exception e) {
            AppLogger.error(TAG, "h5 call phone error", e);
        }
    }

}
