/*
 * Finds which pending order the user has by running up to two login-required checks and reporting
 * the outcome to an OrderCheckCallback. Each checkOrder run starts the ride check and, when the
 * cached tab list holds a type 3 tab, also the car order check; each reply sets its done flag and
 * calls notifyResult, which acts only once every started check has finished. A car order wins if
 * present, then a ride order by bike type, then a reservation, else no order, after which a
 * protocol update may be triggered. checkInProgress blocks overlapping runs.
 */
package com.cytavel.bundlelibrary.business.ordercheck.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cytavel.bundlelibrary.business.command.RequestCallback;
import com.cytavel.bundlelibrary.business.ordercheck.model.checkride.CheckRideRequest;
import com.cytavel.bundlelibrary.business.ordercheck.model.entity.bike.CheckRide;
import com.cytavel.bundlelibrary.business.ordercheck.model.entity.bike.OrderCheck;
import com.cytavel.bundlelibrary.business.ordercheck.model.order.CarOrderCheckRequest;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.base.BasePresenter;
import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter;
import com.cytavel.bundlelibrary.business.view.swh.model.entity.TabItem;
import com.cytavel.ads.dataservice.model.Model;
import com.cytavel.bundlelibrary.util.SplashProgressUtil;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.transactorlibrary.RemoteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息检测
 */
@Deprecated
public class OrderCheckPresenter extends LoginRedirectPresenter implements OrderCheckView {


    /**
     * Receives the outcome; cleared in destroy, after which results are dropped.
     */
    private OrderCheckCallback callback;
    /**
     * Done flags for the two checks, reset at each checkOrder start and set when a reply or error
     * arrives.
     */
    private boolean rideChecked;
    private boolean orderChecked;
    /**
     * Set when the cached tabs include type 3; decides whether notifyResult also waits for the car
     * order check.
     */
    private boolean hasOrderTab;

    private Model orderModel;
    private CheckRide checkRide;

    public OrderCheckPresenter(Context context, ErrorView errorView, OrderCheckCallback callback) {
        super(context, errorView);
        this.callback = callback;
    }

    /**
     * True from checkOrder until notifyResult settles or execute reports no order; checkOrder
     * calls in between return at once.
     */
    private boolean checkInProgress = false;

    @Override
    public void checkOrder(final String finalJumpUrl) {
        if(checkInProgress) {
            return;
        }
        checkInProgress = true;
        rideChecked = false;
        orderChecked = false;
        new CheckRideRequest(finalJumpUrl)
                .execute(context, new RequestCallback<CheckRide>(this) {
                    @Override
                    public void onSuccess(CheckRide data) {
                        SplashProgressUtil.reportProgress(context, "client.init.checkRide", "2");

                        // When skipped here, rideChecked stays false, so notifyResult does not act
                        // on this reply.
                        if (callback == null || isReady()) {

                            return;
                        }
                        rideChecked = true;
                        checkRide = data;
                        notifyResult();

                    }
                }).start();

        // Progress 1 marks the request as sent; success reports 2 and the presenter's onError
        // reports 3.
        SplashProgressUtil.reportProgress(context, "client.init.checkRide", "1");
        checkOrderTab(finalJumpUrl);
    }

    private void checkOrderTab(String finalJumpUrl) {
        // Reads the tab list saved as JSON under last_tab_items; with nothing cached the list
        // stays empty and no tab is found.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_last_tab", Context.MODE_PRIVATE);
        String lastTabItemsCache = sharedPreferences.getString("last_tab_items", null);
        List<TabItem> items = new ArrayList<>();
        if (lastTabItemsCache != null) {
            items = JsonUtils.fromJsonList(lastTabItemsCache, TabItem.class);
        }
        if (items != null && items.size() > 0) {
            for (TabItem tabItem : items) {
                if (tabItem.getType() == 3) {
                    //菜单不显示订单时，忽略tab接口结果
                    hasOrderTab = true;
                    break;
                }
            }
        }

        // Without an order tab the car check is skipped, and notifyResult waits for the ride check
        // alone.
        if (hasOrderTab) {
            new CarOrderCheckRequest(finalJumpUrl)
                    .execute(context, new RequestCallback<Model>(this) {
                        @Override
                        public void onSuccess(Model order) {
                            orderChecked = true;
                            orderModel = order;
                            notifyResult();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // A failed car check still counts as done, leaving orderModel
                            // unchanged, so the ride result can be reported.
                            orderChecked = true;
                            notifyResult();
                        }
                    }).start();
        }
    }

    /**
     * Acts only when every started check is done: with an order tab, a ride reply alone returns
     * here until the car reply arrives.
     */
    private void notifyResult() {
        if (hasOrderTab) {
            if (!(orderChecked && rideChecked)) {
                return;
            }
        }
        else {
            if (!rideChecked) {
                return;
            }
        }
        // Cleared before the callback check, so a new checkOrder can run even after destroy.
        checkInProgress = false;
        if (callback == null) {
            return;
        }

        //有车订单
        if (hasOrderTab && orderModel != null && orderModel.get("order") != null) {
            callback.onOrderOnly(JsonUtils.toJson(orderModel));
            return;
        }
        else if (checkRide == null) {
            return;
        }

        OrderCheck order = checkRide.getRide();
        if (order != null) {
            // This local shadows the orderModel field and holds the ride's order.
            Model orderModel = order.getOrder();
            if (orderModel != null && orderModel.size() > 0) {
                SplashProgressUtil.clearProgress(context);
                Object type = orderModel.get("bikeType");
                if (type != null) {
                    Object guid = orderModel.get("orderGuid");
                    Object bikeNo = orderModel.get("bikeNo");
                    // bikeType 1 reports a lock flag, true when status is 3 and false otherwise;
                    // bikeType 2 reports without status; other types report nothing but still
                    // return.
                    if ("1".equalsIgnoreCase(type.toString())) {
                        Object status = orderModel.get("status");
                        callback.onBikeOrderWithStatus("3".equalsIgnoreCase(status.toString()), JsonUtils.toJson(orderModel), JsonUtils.toJson(guid), JsonUtils.toJson(bikeNo));
                    }
                    else if ("2".equalsIgnoreCase(type.toString())) {
                        callback.onBikeOrder(JsonUtils.toJson(orderModel), JsonUtils.toJson(guid), JsonUtils.toJson(bikeNo));
                    }
                }
                return;
            }
        }

        // Reached only when the ride has no non-empty order: a non-empty reservation is reported
        // with its bikeNo, otherwise no order.
        Model reserveOrder = checkRide.getReserve();
        if (reserveOrder != null && reserveOrder.size() != 0) {
            Object singleBikeNo = reserveOrder.get("bikeNo");
            callback.onReserveFound(JsonUtils.toJson(reserveOrder), JsonUtils.toJson(singleBikeNo));
        }
        else {
            callback.onNoOrder();
        }


        // The protocol step runs only on the reservation and no-order paths; the no-order
        // preference is written on both.
        boolean showProtocol = PreferenceHelper.getInstance(context, "sp_user_protocol").getBoolean("sp_user_protocol_show");

        PreferenceHelper.getInstance(context, "sp_user_protocol").putBoolean("sp_user_protocol_no_order", true);
        if(showProtocol) {
            // When the protocol flag is set, fetches the remote protocolUpdate action and calls it
            // with an empty Bundle.
            requestRemote("atlas.transaction.intent.action.user.protocolUpdate", "user.protocolUpdate", new BasePresenter.RemoteObjectCallback() {

                @Override
                public void onResult(RemoteObject remoteObject) {
                    remoteObject.call(context, new Bundle());
                }
            });
        }
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        // Treats an error reaching the presenter as a finished ride check, with checkRide left as
        // it was, so notifyResult can still settle.
        rideChecked = true;
        notifyResult();
        SplashProgressUtil.reportProgress(context, "client.init.checkRide", "3");

    }

    @Override
    public void execute() {
        // Reports no order at once, without waiting for the checks, when a callback exists and
        // isReady() is false, and frees checkInProgress.
        if (callback != null && !isReady()) {
            callback.onNoOrder();
            checkInProgress = false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // From here on notifyResult returns before calling back, and ride replies are ignored.
        callback = null;
    }


}
