/*
 * Exposes the "Pay" bridge service, which starts a native payment for the page.
 * showNativePayComponent requires a stored phone number and parses the pay types and pay data. It
 * configures the controller with the user's credentials and an API address, then either shows a
 * picker dialog or pays at once. doPay runs the controller's payment, shows and hides a loading
 * indicator on the UI thread, and reports success or failure to the page by callback id with a
 * toast. The controller and the activity are captured in onCreate and used by every later call.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.IWebView;
import com.dalbelio.hybrid.JsCallProto;
import com.dalbelio.hybrid.host.HybridHost;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.ShareDialog;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.view.CustomToast;
import com.cytavel.bundlelibrary.util.AppInfo;
import com.cytavel.bundlelibrary.web.WebGlobalConfig;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.paybundle.DefaultPayController;
import com.cytavel.paybundle.PayController;
import com.cytavel.paybundle.model.entity.HBPayData;
import com.cytavel.paybundle.view.EasyBikePayView;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.transactorlibrary.modulebridge.dispatch.ActionDispatcher;

import java.util.List;

import org.json.JSONObject;

@HybridService(name = "Pay")
public class HybridPayService extends BaseHybridService {

    /**
     * Assigned in onCreate, so the bridge methods depend on onCreate having run first.
     */
    private com.cytavel.paybundle.PayController cytavelPay;
    private Activity activity;

    @Override
    protected void onCreate(HybridHost host) {
        super.onCreate(host);
        cytavelPay = new DefaultPayController(getActivity());
        activity = getActivity();
    }

    /**
     * Reads the stored user info JSON and passes its "token" and "key" to the controller as
     * credentials, along with location codes from LocationManager. It then sets sandbox off and
     * initialises the config with apiAddress plus the app version and channel. An empty token
     * returns before any setter runs, and a missing field throws and is printed. It runs on every
     * payment request.
     */
    private void initCytaVelPay(String apiAddress) {
        //初始化支付模块
        String userInfo = RepositoryHolder.getInstance().getUserRepository().getUserInfo();
        try {
            JSONObject object = new JSONObject(userInfo);
            String token = object.getString("token");
            String userGuid = object.getString("key");
            /**
             *       支付信息传入         */
            if (TextUtils.isEmpty(token))
                return;
            cytavelPay.setCredentials(token, userGuid);
            cytavelPay.setLocationInfo(LocationManager.getInstance().getLastCityCode(), LocationManager.getInstance().getLastAdCode(), "62");
            cytavelPay.setSandbox(false);
            cytavelPay.initPayConfig(apiAddress, AppInfo.getVersionName(activity), AppInfo.getChannel(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @HybridMethod
    public void showNativePayComponent(JsCallProto callProto) {
        try {
            // An empty stored phone number dispatches the login action and returns without calling
            // back to the page.
            String mobilePhone = RepositoryHolder.getInstance().getUserRepository().getMobilePhone();
            if (TextUtils.isEmpty(mobilePhone)) {
                ActionDispatcher.dispatch(activity, "action.user.login");
                return;
            }
            String model = callProto.getModel();
            // Held final so the dialog listener and the pay callback can answer the same page
            // call.
            final String callBackId = callProto.getCallbackId();

            JSONObject jsonObject = new JSONObject(model);

            String payTypeStr = jsonObject.getString("payTypeList");
            // The pay types arrive as a JSON list of integers, and payData as a separate JSON
            // string.
            List<Integer> payTypeList = JsonUtils.fromJsonList(payTypeStr, Integer.class);
            String hbPayDataJson = jsonObject.getString("payData");
            final HBPayData payData = JsonUtils.fromJson(hbPayDataJson, HBPayData.class);
            // A list or data that fails to parse ends the call silently, with no page callback.
            if (payTypeList == null || payData == null) {
                return;
            }
            // The pay data's own API address is used only when both it and an action name are
            // present; otherwise the global web URL is used.
            if (payData.getApiAddress() != null && payData.getActionName() != null) {
                initCytaVelPay(payData.getApiAddress());
            } else {
                initCytaVelPay(WebGlobalConfig.url);
            }

            // Example: [1,2] shows the picker dialog, [3] pays with type 3 immediately, and []
            // does nothing.
            if (payTypeList.size() > 1) {
                final ShareDialog dialog = new ShareDialog(activity, R.style.bl_pay_dialog);
                EasyBikePayView view = new EasyBikePayView(activity);

                view.setPayPrice(payData.getAmount());
                // The stored preference text is shown on the view only when it is non-empty.
                String aliPayAactive = initAliPayActive();
                if (!TextUtils.isEmpty(aliPayAactive)) {
                    view.setAliPayActiveText(aliPayAactive);
                }
                view.setPayType(payTypeList);

                view.setOnPayChangeListener(new EasyBikePayView.OnPayChangeListener() {
                    @Override
                    public void onPayTypeSelected(int payType) {
                        // The chosen type is written into payData before the dialog closes and the
                        // payment starts.
                        payData.setPayType(payType);
                        dialog.dismiss();
                        doPay(activity, payData, callBackId);
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            } else if (payTypeList.size() == 1) {
                payData.setPayType(payTypeList.get(0));
                doPay(activity, payData, callBackId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPay(final Activity activity, HBPayData payData, final String callBackId) {
        // Both callbacks post to the UI thread before touching views or the JS handler.
        cytavelPay.pay(payData, new PayController.PayCallback() {
            @Override
            public void onPayStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The loading target is chosen in this order: a CancelableView parent
                            // activity, then the activity itself, then the web view's title
                            // loading.
                            if (activity.getParent() instanceof CancelableView) {
                                ((CancelableView) activity.getParent()).showLoading();
                            } else if (activity instanceof CancelableView) {
                                ((CancelableView) activity).showLoading();
                            } else {
                                pageWebView().showTitleLoading(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onPayResult(final int payStatus, String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the same order as onPayStart, so the indicator that was shown
                            // is the one hidden.
                            if (activity.getParent() instanceof CancelableView) {
                                ((CancelableView) activity.getParent()).hideLoading();
                            } else if (activity instanceof CancelableView) {
                                ((CancelableView) activity).hideLoading();
                            } else {
                                pageWebView().showTitleLoading(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only status 0 counts as success and answers callbackOk with empty data;
                        // every other status answers callbackFail.
                        if (payStatus == 0) {
                            getJsCallbackHandler().callbackOk("", callBackId);
                            CustomToast.createTextToast(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {
                            getJsCallbackHandler().callbackFail(callBackId);
                            CustomToast.createTextToast(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private String initAliPayActive() {
        // Reads key "ali_pay_active" from the "sp_ali_pay_active" preference file; the caller
        // skips the text when it is empty.
        return PreferenceHelper.getInstance(activity, "sp_ali_pay_active").getString("ali_pay_active");
    }

    // The page's web view as the bridges call it; a plain WebView fails here into the caller's catch.
    private IWebView pageWebView() {
        return (IWebView) getWebView();
    }
}
