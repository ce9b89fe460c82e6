/*
 * Shared pre-order flow for one payment channel. initPreOrder posts jsonParam to a URL through
 * NetworkingFacade and wraps the reply in a {code, data} or {code, msg} JSON envelope.
 * sendPreOrderResult validates that envelope and passes the data object to the subclass's
 * analysisPreOrderResult. The subclass then reports through preSuccess, preFailure, noPaySuccess
 * and payResult, which forward to the IPayCallback stored by initPreOrder, so initPreOrder must
 * run first. When isShowDetail is set, a successful payment also sends FINISH_TAG as a local
 * broadcast.
 */
package com.dalbelio.module.pay.preorder;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalbelio.module.pay.constants.Constants;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IPayPreOrder;
import com.dalbelio.module.pay.intf.IPayResultCode;
import com.dalbelio.module.pay.intf.IPreOrderAccess;
import com.dalbelio.module.pay.preorder.api.PreOrderService;
import com.dalbelio.module.pay.util.JSONUtils;
import com.cytavel.networking.http.core.BaseUrlSelector;
import com.cytavel.networking.http.core.NetworkingFacade;
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 预申请
 */
public abstract class BasePreOrder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    protected Context mContext;
    /**
     * Callback used by the reporting helpers. It is set by the initPreOrder overloads and may be
     * null, in which case those reports are dropped.
     */
    private IPayCallback iPreOrderCallback;
    /**
     * Optional progress hooks notified around the network request.
     */
    private IPreOrderAccess iPreOrderAccess;
    private OkHttpClient okHttpClient;
    private boolean isShowLoading;
    /**
     * When true, a CODE_OK payment result first closes the detail page through closePayDetail.
     */
    private boolean isShowDetail;

    public BasePreOrder(Context context) {
        this.mContext = context;
    }

    protected void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void setIsShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    public void setIsShowDetail(boolean isShowDetail) {
        this.isShowDetail = isShowDetail;
    }

    /**
     * Hook for channel checks; the base class allows every payment. A false return makes
     * initPreOrder end with CODE_COMM before any request is sent.
     */
    protected boolean isSupportPay() {
        return true;
    }

    /**
     * Stores callbacks without sending a request, so that a response fetched elsewhere can be fed
     * in through sendPreOrderResult.
     */
    public void initPreOrder(IPayCallback iPayCallback, IPreOrderAccess iPreOrderAccess) {
        this.iPreOrderCallback = iPayCallback;
        this.iPreOrderAccess = iPreOrderAccess;
    }

    /**
     * type is passed on as the request URL. Callbacks are stored first so the reporting helpers
     * can reach them.
     */
    public void initPreOrder(String type, String jsonParam, final IPayCallback iPayCallback, IPreOrderAccess iPreOrderAccess) {
        this.iPreOrderCallback = iPayCallback;
        this.iPreOrderAccess = iPreOrderAccess;
        if (!isSupportPay()) {
            if (iPayCallback != null) {
                // The unsupported case is reported as a pay result, not as a pre-order failure.
                iPayCallback.onPayResult(mContext, IPayResultCode.CODE_COMM);
            }
            return;
        }
        initPostAccess(type, jsonParam, new INetworkAccess() {
            @Override
            public void onSuccess(String msg) {
                // This path also carries server error codes, which arrive here as a {code, msg}
                // envelope.
                sendPreOrderResult(msg, iPayCallback);
            }

            @Override
            public void onFail(String msg) {
                if (iPayCallback != null) {
                    // Transport failures and login loss come here with a readable message and
                    // CODE_NETWORK.
                    iPayCallback.onPreFailure(IPayResultCode.CODE_NETWORK, msg);
                }
            }
        });
    }

    /**
     * Expects JSON such as {"code":0,"data":{...}}. Blank input, empty data or a parse error
     * produce onPreFailure with CODE_OTHER, and {"code":5,"msg":"x"} produces onPreFailure(5,
     * "x"). Failures here go to the iPayCallback argument, but the subclass reports through the
     * stored callback.
     */
    public void sendPreOrderResult(String result, IPayCallback iPayCallback) {
        if (result == null || result.trim().length() == 0) {
            if (iPayCallback != null) {
                iPayCallback.onPreFailure(IPayResultCode.CODE_OTHER, "get data is error,result is null or empty");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // getJSONObject throws when "data" is missing or is not an object, so that case
                // lands in the catch; the length check handles an empty {}.
                JSONObject data = jsonObject.getJSONObject("data");
                if (data == null || data.length() == 0) {
                    if (iPayCallback != null) {
                        iPayCallback.onPreFailure(IPayResultCode.CODE_OTHER, "get data is error,result'data is null or empty");
                    }
                    return;
                }
                analysisPreOrderResult(data);
            } else {
                // getString throws if "msg" is absent, and the catch turns that into a CODE_OTHER
                // failure.
                String msg = jsonObject.getString("msg");
                if (iPayCallback != null) {
                    iPayCallback.onPreFailure(code, msg);
                }
            }
        } catch (Exception e) {
            if (iPayCallback != null) {
                iPayCallback.onPreFailure(IPayResultCode.CODE_OTHER, e.getMessage());
            }
        }
    }

    /**
     * 关闭支付详情页
     */
    public void closePayDetail() {
        // The local broadcast stays inside the app; receivers registered for FINISH_TAG get
        // isFinish=true.
        Intent intent = new Intent();
        intent.setAction(Constants.FINISH_TAG);
        intent.putExtra("isFinish", true);
        //发送广播
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 回调支付结果，成功且显示详情时先关闭详情页
     */
    public void payResult(int result) {
        if (isShowDetail && result == IPayResultCode.CODE_OK) {
            closePayDetail();
        }
        if (iPreOrderCallback != null) {
            iPreOrderCallback.onPayResult(mContext, result);
        }
    }

    /**
     * Used when the data says no payment is needed: it reports CODE_OK directly, without calling
     * preSuccess.
     */
    protected void noPaySuccess() {
        payResult(IPayResultCode.CODE_OK);
    }

    protected void preSuccess(String orderId, String order) {
        if (iPreOrderCallback != null) {
            iPreOrderCallback.onPreSuccess(orderId, order);
        }
    }

    protected void preFailure(int code, String msg) {
        if (iPreOrderCallback != null) {
            iPreOrderCallback.onPreFailure(code, msg);
        }
    }

    /**
     * Delegation mode: no request is made, and result, which PayCoreCheck fills with the request
     * JSON, goes to iPayPreOrder unchanged. A null hook makes this a no-op.
     */
    public void initPreOrder(String result, IPayPreOrder iPayPreOrder) {
        if (iPayPreOrder != null) {
            iPayPreOrder.initPreOrder(result);
        }
    }

    protected interface INetworkAccess {
        void onSuccess(String msg);

        void onFail(String msg);
    }

    protected abstract void analysisPreOrderResult(JSONObject result);

    /**
     * url is the type argument from initPreOrder. The response is observed on the main thread, so
     * the listener and the progress hooks run there.
     */
    protected void initPostAccess(final String url, String jsonParam, final INetworkAccess iNetworkAccess) {
        if (iPreOrderAccess != null) {
            iPreOrderAccess.onAccessStart();
        }
        // Each call builds a fresh service from a selector that always returns url; onTestFailed
        // does nothing.
        NetworkingFacade.create(new BaseUrlSelector() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public void onTestFailed() {

            }
        })
                .create(PreOrderService.class)
                .preOrder(jsonParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackSubscriber<Map<String, Object>>() {
                    @Override
                    public void onApiSuccess(Map<String, Object> result) {
                        super.onApiSuccess(result);
                        if (iPreOrderAccess != null) {
                            iPreOrderAccess.onAccessEnd();
                        }
                        if (iNetworkAccess != null) {
                            // Rewraps the parsed response map as {"code":0,"data":result}, so
                            // sendPreOrderResult gets the same format on every path.
                            Map<String, Object> data = new HashMap<>();
                            data.put("code", 0);
                            data.put("data", result);
                            iNetworkAccess.onSuccess(JSONUtils.toJson(data));
                        }
                    }

                    @Override
                    public void onApiFailed(int code, String msg) {
                        super.onApiFailed(code, msg);
                        if (iPreOrderAccess != null) {
                            iPreOrderAccess.onAccessEnd();
                        }
                        // These two codes take the onFail path with a fixed message. Any other
                        // code is re-encoded as {code, msg}; for example, code 2 with msg "x"
                        // later becomes onPreFailure(2, "x").
                        if (code == -10001 || code == -999999) {
                            if (iNetworkAccess != null) {
                                iNetworkAccess.onFail("网络错误");
                            }
                        } else {
                            Map<String, Object> data = new HashMap<>();
                            data.put("code", code);
                            data.put("msg", msg);
                            // initPreOrder always supplies a non-null listener, and this branch
                            // relies on that.
                            iNetworkAccess.onSuccess(JSONUtils.toJson(data));
                        }
                    }

                    @Override
                    public void notLoginOrTokenInvalid() {
                        // Loss of login is reported through onFail, which initPreOrder's listener
                        // turns into CODE_NETWORK.
                        super.notLoginOrTokenInvalid();
                        if (iPreOrderAccess != null) {
                            iPreOrderAccess.onAccessEnd();
                        }
                        if (iNetworkAccess != null) {
                            iNetworkAccess.onFail("登录失效");
                        }
                    }
                });
    }

}
