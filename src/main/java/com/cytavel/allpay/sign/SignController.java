/*
 * Runs the client-side flows for signing and unsigning contracts, freezing funds and balance
 * signing. Each public entry point builds a request from the bean or model set earlier, sends it
 * through BizApiService on an IO thread and handles the reply on the main thread. Successful
 * replies mostly end in openSignPage, which launches SignHelperActivity and forwards its outcome
 * to the single SignCallback; failures go straight to that callback with a code and message.
 * Callers must set the relevant bean and the callback before calling sign, unsignContract or
 * freezeZhiMaPayAfterUse, because those methods read the fields at call time. One lazily created
 * LoadingController is shared by all flows, and every flow except unsigning drops its reply when
 * the activity is finishing or destroyed.
 */
package com.cytavel.allpay.sign;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cytavel.allpay.R;
import com.cytavel.allpay.freeze.FreezeModel;
import com.cytavel.allpay.freeze.model.api.FreezeRequest;
import com.cytavel.allpay.freeze.model.api.FreezeResponse;
import com.cytavel.allpay.init.AllPayConfig;
import com.cytavel.allpay.init.AllPayConfigManager;
import com.cytavel.allpay.network.BizApiService;
import com.cytavel.allpay.network.ServiceFactory;
import com.cytavel.allpay.paycomponent.helper.LoadingController;
import com.cytavel.allpay.sign.activity.SignHelperActivity;
import com.cytavel.allpay.sign.balance.OrderVoucherPoller;
import com.cytavel.allpay.sign.model.BalanceSignError;
import com.cytavel.allpay.sign.model.HBPFPSignChannel;
import com.cytavel.allpay.sign.model.HBSignConstants;
import com.cytavel.allpay.sign.model.HBSignErrorType;
import com.cytavel.allpay.sign.model.HBSignType;
import com.cytavel.allpay.sign.model.ZMFreezeError;
import com.cytavel.allpay.sign.model.ZMPayAfterUseError;
import com.cytavel.allpay.sign.model.api.GetBalanceSignRequest;
import com.cytavel.allpay.sign.model.api.SignContractRequest;
import com.cytavel.allpay.sign.model.api.UnSignContractRequest;
import com.cytavel.allpay.sign.model.entity.BalanceSignData;
import com.cytavel.allpay.sign.model.entity.CreateOrderOfZhiMaPayAfterUseBean;
import com.cytavel.allpay.sign.model.entity.SignContractBean;
import com.cytavel.allpay.sign.model.entity.UnSignContractBean;
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber;
import com.cytavel.ui.app.dialog.ContentProviderDialog;
import com.cytavel.ui.app.dialog.HMUIAlertDialogs;
import com.cytavel.ui.app.dialog.IDialogContentProvider;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public class SignController {

    /**
     * Compared against the error code in signWithConfirmed's failure handler: this code opens the
     * confirmation dialog. These codes are public and not final, so reassigning them changes how
     * later sign failures are routed.
     */
    public static int needConfirmCode = 2305;
    /**
     * This code and signProcessingCode are both reported to the callback as success rather than
     * failure.
     */
    public static int alreadySignedCode = 2302;
    public static int signProcessingCode = 2306;

    /**
     * Held strongly and used for lifecycle checks, dialogs, string lookups and launching
     * SignHelperActivity.
     */
    private Activity activity;
    /**
     * Read by signWithConfirmed on every attempt, including the confirmed re-send, so replacing it
     * between attempts changes the second request.
     */
    private SignContractBean signContract;
    private UnSignContractBean unsignContract;
    private CreateOrderOfZhiMaPayAfterUseBean zhiMaOrder;
    /**
     * Single listener for every flow; each use is null-checked, so without a callback all results
     * are silently dropped.
     */
    private SignCallback callback;
    /**
     * Created on first show and reused afterwards; the hide methods do nothing while it is still
     * null.
     */
    private LoadingController loadingDialog;

    public SignController(Activity activity) {
        this.activity = activity;
    }

    public void setSignContract(SignContractBean signContract) {
        this.signContract = signContract;
    }

    public void setUnSignContract(UnSignContractBean unsignContract) {
        this.unsignContract = unsignContract;
    }

    public void setZhiMaOrder(CreateOrderOfZhiMaPayAfterUseBean zhiMaOrder) {
        this.zhiMaOrder = zhiMaOrder;
    }

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    /**
     * Always starts unconfirmed; the confirmed re-send happens only through the dialog's agree
     * button.
     */
    public void sign() {
        signWithConfirmed(false);
    }


    /**
     * Returns without notifying the callback when no unsign bean was set.
     */
    public void unsignContract() {
        if (unsignContract == null) {
            return;
        }

        UnSignContractRequest unSignContractRequest = new UnSignContractRequest();
        unSignContractRequest.setBusinessType(unsignContract.getBusinessType());
        unSignContractRequest.setActionOrigin(unsignContract.getActionOrigin());
        unSignContractRequest.setUnsignReason(unsignContract.getUnsignReason());
        unSignContractRequest.setSceneType(unsignContract.getSceneType());

        // Unlike the other flows, no loading indicator is shown and the callback runs without
        // checking the activity's state.
        ServiceFactory.INSTANCE.createService(BizApiService.class)
                .unSignContract(unSignContractRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackSubscriber<String>() {
                    @Override
                    public void onApiSuccess(String result) {
                        super.onApiSuccess(result);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }


                    @Override
                    public void onApiFailed(int errorCode, String msg) {
                        super.onApiFailed(errorCode, msg);
                        if (callback != null) {
                            callback.onFailure(errorCode, msg);
                        }
                    }

                    @Override
                    public void notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid();
                        if (callback != null) {
                            callback.onFailure(HBSignErrorType.NOT_LOGIN.getErrorCode(), HBSignErrorType.NOT_LOGIN.getErrorMsg());
                        }
                    }
                });

    }

    /**
     * A missing or unavailable order is reported as a parameter error before any request is made.
     */
    public void freezeZhiMaPayAfterUse() {
        if (zhiMaOrder == null || !zhiMaOrder.isAvailable()) {
            if (callback != null) {
                callback.onFailure(HBSignErrorType.PARMA_ERROR.getErrorCode(), HBSignErrorType.PARMA_ERROR.getErrorMsg());
            }
            return;
        }

        // Captured as a final local so the reply handler keeps using this voucher even if
        // setZhiMaOrder is called again before the reply arrives.
        final String orderVoucherNo = zhiMaOrder.getOrderVoucherNo();
        showLoading();
        FreezeRequest freezeRequest = new FreezeRequest();
        freezeRequest.setFreezeAmount(zhiMaOrder.getOrderAmount());
        freezeRequest.setFreezeOrderVoucherNo(orderVoucherNo);
        // Model and channel code are fixed strings here, whereas freeze copies them from its
        // FreezeModel.
        freezeRequest.setFreezeModel("ZHIMA_PAYAFTERUSE");
        freezeRequest.setChannelCode("107");

        ServiceFactory.INSTANCE.createService(BizApiService.class)
                .freeze(freezeRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ApiCallbackSubscriber<FreezeResponse>() {
                    @Override
                    public void onApiSuccess(FreezeResponse result) {
                        super.onApiSuccess(result);
                        // A finishing or destroyed activity skips both hiding the indicator and
                        // notifying the callback, so the caller hears nothing.
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        handleZhiMaOrder(orderVoucherNo, result);
                    }

                    @Override
                    public void onApiFailed(int errorCode, String msg) {
                        super.onApiFailed(errorCode, msg);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            // A null message is normalized to an empty string; the sign and
                            // balance handlers pass the message as received.
                            callback.onFailure(errorCode, msg == null ? "" : msg);
                        }
                    }

                    @Override
                    public void notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid();
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(ZMPayAfterUseError.NOT_LOGIN.getErrorCode(), ZMPayAfterUseError.NOT_LOGIN.getErrorMsg());
                        }
                    }
                });
    }


    /**
     * Copies every field of the model into the request; freezeModel is dereferenced right after
     * the loading indicator appears, so it must be non-null.
     */
    public void freeze(FreezeModel freezeModel) {

        showLoading();
        final String orderVoucherNo = freezeModel.getFreezeOrderVoucherNo();

        FreezeRequest freezeRequest = new FreezeRequest();
        freezeRequest.setFreezeOrderVoucherNo(orderVoucherNo);
        freezeRequest.setFreezeAmount(freezeModel.getFreezeAmount());
        freezeRequest.setChannelCode(freezeModel.getChannelCode());
        freezeRequest.setFreezeModel(freezeModel.getFreezeModel());
        freezeRequest.setRiskSchemeId(freezeModel.getRiskSchemeId());
        freezeRequest.setFreezeExtraAmount(freezeModel.getFreezeExtraAmount());
        freezeRequest.setCityCode(freezeModel.getCityCode());
        freezeRequest.setAdCode(freezeModel.getAdCode());

        ServiceFactory.INSTANCE.createService(BizApiService.class)
                .freeze(freezeRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ApiCallbackSubscriber<FreezeResponse>() {
                    @Override
                    public void onApiSuccess(FreezeResponse result) {
                        super.onApiSuccess(result);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        // The returned freeze parameters are passed as the page URL, with the
                        // captured voucher so the helper activity can relate the result to this
                        // order.
                        String freezeParams = result.getFreezeParams();
                        openSignPage(HBSignType.PRE_AUTH_FREEZE.getType(), freezeParams, null, orderVoucherNo);
                    }

                    @Override
                    public void onApiFailed(int errorCode, String msg) {
                        super.onApiFailed(errorCode, msg);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(errorCode, msg == null ? "" : msg);
                        }
                    }

                    @Override
                    public void notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid();
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(ZMFreezeError.NOT_LOGIN.getErrorCode(), ZMFreezeError.NOT_LOGIN.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * The action origin is the only request field; the reply's apply status decides the outcome in
     * handleBalanceSignStatus.
     */
    public void querySignBalance(String actionOrigin) {
        showLoading();
        GetBalanceSignRequest request = new GetBalanceSignRequest();
        request.setActionOrigin(actionOrigin);

        ServiceFactory.INSTANCE.createService(BizApiService.class)
                .getBalanceSign(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackSubscriber<BalanceSignData>() {
                    @Override
                    public void onApiSuccess(BalanceSignData result) {
                        super.onApiSuccess(result);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        handleBalanceSignStatus(result);
                    }

                    @Override
                    public void onApiFailed(int code, String message) {
                        super.onApiFailed(code, message);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }

                    @Override
                    public void notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid();
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(BalanceSignError.NOT_LOGIN.getErrorCode(), BalanceSignError.NOT_LOGIN.getErrorMsg());
                        }
                    }

                });
    }

    /**
     * Called with false from sign and with true from the confirmation dialog; everything else in
     * the request comes from signContract.
     */
    private void signWithConfirmed(boolean confirm) {
        if (signContract == null) {
            return;
        }

        final String signChannel = signContract.getSignChannel();
        // Channels outside the configured set fail immediately with -1001 and the fixed "channel
        // not supported" message, before any loading or request.
        if (!HBSignConstants.INSTANCE.getPFP_SIGN_CHANNEL().contains(signChannel)) {
            if (callback != null) {
                callback.onFailure(-1001, "暂不支持该渠道");
            }
            return;
        }

        // The indicator is optional here, but hideLoading is still called in the reply handlers.
        if (signContract.getNeedLoadingView()) {
            showLoading();
        }
        SignContractRequest signContractRequest = new SignContractRequest();
        signContractRequest.setBusinessType(signContract.getBusinessType());
        signContractRequest.setActionOrigin(signContract.getActionOrigin());
        signContractRequest.setCreditModel(signContract.getCreditModel());
        // The return URL comes from SignUrls.
        signContractRequest.setAliPayReturnUrl(SignUrls.getSignUrl());
        signContractRequest.setSignChannel(signContract.getSignChannel());
        signContractRequest.setSceneType(signContract.getSceneType());
        signContractRequest.setMemo(signContract.getMemo());
        signContractRequest.setPaySignOrderNo(signContract.getPaySignOrderNo());
        signContractRequest.setConfirmed(confirm);
        // Every request here sets this fixed "NATIVE" value.
        signContractRequest.setUseSDK("NATIVE");

        ServiceFactory.INSTANCE.createService(BizApiService.class)
                .signContract(signContractRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackSubscriber<String>() {
                    @Override
                    public void onApiSuccess(String result) {
                        super.onApiSuccess(result);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }

                        hideLoading();
                        // A channel that passes the allowed-set check but matches neither ALI nor
                        // WECHAT_SCORE keeps an empty type, which is then handed to openSignPage.
                        String type = "";
                        if (HBPFPSignChannel.ALI.getType().equals(signChannel)) {
                            type = HBSignType.SIGN_CHANNEL_ALI.getType();
                        } else if (HBPFPSignChannel.WECHAT_SCORE.getType().equals(signChannel)) {
                            type = HBSignType.SIGN_CHANNEL_WECHAT_SCORE.getType();
                        }
                        // The success body is used as the sign page URL, and the scene type is
                        // forwarded; no voucher applies to contract signing.
                        openSignPage(type, result, signContract.getSceneType(), null);
                    }

                    @Override
                    public void onApiFailed(int errorCode, String msg) {
                        super.onApiFailed(errorCode, msg);
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }

                        hideLoading();
                        // Example routing: 2305 shows the dialog with the server message, 2302 or
                        // 2306 calls onSuccess, and any other code such as 500 goes to onFailure
                        // with that code and message.
                        if (errorCode == needConfirmCode) { //需要用户弹框确认签约状态
                            showConfirmDialog(msg);
                        } else if (errorCode == alreadySignedCode || errorCode == signProcessingCode) { //已签约
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(errorCode, msg);
                            }
                        }

                    }

                    // Maps login or token problems to the NOT_LOGIN error of HBSignErrorType.
                    @Override
                    public void notLoginOrTokenInvalid() {
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (callback != null) {
                            callback.onFailure(HBSignErrorType.NOT_LOGIN.getErrorCode(), HBSignErrorType.NOT_LOGIN.getErrorMsg());
                        }
                    }
                });

    }

    /**
     * The two buttons decide the outcome: the cancel button reports USER_CANCEL, the agree button
     * re-sends the sign request with confirmation set.
     */
    private void showConfirmDialog(String msg) {
        HMUIAlertDialogs.MessageDialogBuilder builder = new HMUIAlertDialogs.MessageDialogBuilder(activity).setMessage(msg);
        IDialogContentProvider.ContentConfig cancelButton = new IDialogContentProvider.ContentConfig();
        cancelButton.setText("算了");
        cancelButton.setButtonType(1);
        cancelButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMUIAlertDialogs.dismissDialog(v);
                if (callback != null) {
                    callback.onFailure(HBSignErrorType.USER_CANCEL.getErrorCode(), HBSignErrorType.USER_CANCEL.getErrorMsg());
                }
            }
        });
        IDialogContentProvider.ContentConfig authButton = new IDialogContentProvider.ContentConfig();
        authButton.setText("同意");
        authButton.setButtonType(0);
        authButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMUIAlertDialogs.dismissDialog(v);
                // Re-entry re-reads signContract and can show the dialog again if the server asks
                // for confirmation again.
                signWithConfirmed(true);
            }
        });

        builder.addButton(cancelButton);
        builder.addButton(authButton);
        ContentProviderDialog dialog = builder.build();
        // Closing by outside touch or back runs neither click listener set above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * The freeze reply either carries parameters to open the order page directly, or the order
     * state has to be polled by voucher.
     */
    private void handleZhiMaOrder(String orderVoucherNo, FreezeResponse result) {
        String orderMethod = result.getFreezeParams();
        Map<String, Object> resultMap = result.getExtra();
        // A reply without the extra map is treated as a failed order creation.
        if (resultMap == null) {
            if (callback != null) {
                callback.onFailure(ZMPayAfterUseError.ORDER_CREATE_ERROR.getErrorCode(), ZMPayAfterUseError.ORDER_CREATE_ERROR.getErrorMsg());
            }

            return;
        }

        final String SUCCESS = "SUCCESS";
        // Only a String value equal to "SUCCESS" passes; a missing key or a value of another type
        // becomes an empty string and fails.
        String channelStatus = resultMap.get("channelStatus") instanceof String ? (String) resultMap.get("channelStatus") : "";
        if (!SUCCESS.equals(channelStatus)) {
            if (callback != null) {
                callback.onFailure(ZMPayAfterUseError.ORDER_CREATE_ERROR.getErrorCode(), ZMPayAfterUseError.ORDER_CREATE_ERROR.getErrorMsg());
            }
            return;
        }

        if (!TextUtils.isEmpty(orderMethod)) {
            openSignPage(HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.getType(), orderMethod, null, orderVoucherNo);
        } else {
            // The text indicator is paired with dismissLoading below, not with hideLoading.
            showLoadingWithMessage(activity.getString(R.string.sign_zhima_pay_after_use_order_querying));

            // Polling count falls back to 5 when no runtime config is present
            int maxCount = 5;
            // The configured retry limit replaces the default only when config, runtime and
            // channel config provider are all present.
            AllPayConfig config = AllPayConfigManager.INSTANCE.getConfig();
            if (config != null && config.getRuntime() != null && config.getRuntime().getChannelConfigProvider() != null) {
                maxCount = config.getRuntime().getChannelConfigProvider().getRetryLimit();
            }
            // The activity is wrapped in a WeakReference so the poller does not keep it alive
            // while polling.
            OrderVoucherPoller orderVoucherPoller = new OrderVoucherPoller(new WeakReference<>(activity), 0L, 1500L,
                    maxCount, HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.getType());
            orderVoucherPoller.queryOrderVoucher(orderVoucherNo, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Returning null satisfies the Kotlin Unit return type from Java.
                    dismissLoading();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return null;
                }
            }, new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer integer, String s) {
                    // The poller's error code and message are forwarded unchanged.
                    dismissLoading();
                    if (callback != null) {
                        callback.onFailure(integer, s);
                    }
                    return null;
                }
            });
        }

    }

    /**
     * Turns the balance sign status into either a sign page launch or a failure; the null check
     * comes first because switching on a null string throws.
     */
    private void handleBalanceSignStatus(BalanceSignData result) {
        String status = result.getApplyStatus();
        if (status == null) {
            if (callback != null) {
                callback.onFailure(BalanceSignError.SIGN_STATUS_ERROR.getErrorCode(), BalanceSignError.SIGN_STATUS_ERROR.getErrorMsg());
            }
            return;
        }

        String signUrl = result.getSignUrl();
        String failReason = result.getFailReason();
        switch (status) {
            // An already-authorized account is reported as a failure with the HAS_SIGN code, using
            // the server reason or the default HAS_SIGN message when the reason is empty.
            case "AUTHORIZED":
                //已开通
                if (TextUtils.isEmpty(failReason)) {
                    failReason = BalanceSignError.HAS_SIGN.getErrorMsg();
                }
                if (callback != null) {
                    callback.onFailure(BalanceSignError.HAS_SIGN.getErrorCode(), failReason);
                }
                break;
            // APPLY_SUCCESS opens the sign page only with a non-empty sign URL; an empty URL
            // becomes SIGN_STATUS_ERROR.
            case "APPLY_SUCCESS":
                if (TextUtils.isEmpty(signUrl)) {
                    if (callback != null) {
                        callback.onFailure(BalanceSignError.SIGN_STATUS_ERROR.getErrorCode(), BalanceSignError.SIGN_STATUS_ERROR.getErrorMsg());
                    }
                } else {
                    openSignPage(HBSignType.BALANCE.getType(), signUrl, null, null);
                }
                break;
            // Any other status, for example an unrecognized string, reports SIGN_STATUS_ERROR with
            // the server reason when present, otherwise the default message.
            default:
                if (TextUtils.isEmpty(failReason)) {
                    failReason = BalanceSignError.SIGN_STATUS_ERROR.getErrorMsg();
                }
                if (callback != null) {
                    callback.onFailure(BalanceSignError.SIGN_STATUS_ERROR.getErrorCode(), failReason);
                }
                break;
        }
    }

    /**
     * Every page-based flow ends here; the helper activity's result is forwarded unchanged, with
     * no lifecycle check at this point.
     */
    private void openSignPage(final String signType, String url, String sceneType, final String orderVoucherNo) {
        SignHelperActivity.Companion.start(activity, signType, sceneType, url, orderVoucherNo, new SignHelperActivity.SignResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Shows the text variant of the indicator; a null or closing activity skips it, and exceptions
     * are printed and swallowed so a display problem never stops the flow.
     */
    private void showLoadingWithMessage(String msg) {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (loadingDialog == null) {
                loadingDialog = new LoadingController(activity);
            }
            loadingDialog.showText(msg, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the show methods, this does not check the activity for null before reading its state.
     */
    private void dismissLoading() {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismissText();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guards as showLoadingWithMessage but shows the plain indicator, which hideLoading
     * dismisses.
     */
    private void showLoading() {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (loadingDialog == null) {
                loadingDialog = new LoadingController(activity);
            }
            loadingDialog.showLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the indicator was never created, for example when the sign request skipped
     * loading.
     */
    private void hideLoading() {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
