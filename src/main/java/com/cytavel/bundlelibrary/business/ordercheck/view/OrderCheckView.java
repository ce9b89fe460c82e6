/*
 * Contract for starting an order check for a URL, plus the callback whose methods report what was
 * found: no order, a car order, a reservation, or a bike order with or without lock status.
 */
package com.cytavel.bundlelibrary.business.ordercheck.view;

import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;

/**
 * 订单信息检测控制层
 */
@Deprecated
public interface OrderCheckView extends ActivityPresenter {

    void checkOrder(String url);


    interface OrderCheckCallback {
        void onNoOrder();

        void onOrderOnly(String order);

        void onReserveFound(String reserve, String bikeNo);

        void onBikeOrder(String order, String orderGuid, String bikeNo);

        void onBikeOrderWithStatus(boolean locked, String order, String orderGuid, String bikeNo);
    }

}
