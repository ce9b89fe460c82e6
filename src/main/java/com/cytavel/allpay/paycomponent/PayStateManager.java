/*
 * Process-wide singleton that holds shared payment state: a paying flag, a refreshing flag and the
 * current OrderInfoBean, each read and written through plain getters and setters. The nested
 * holder class is initialized only on the first getInstance call, so the JVM's class
 * initialization creates the single instance lazily.
 */
package com.cytavel.allpay.paycomponent;

import android.os.Handler;
import android.os.Looper;

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean;

/**
 * @desc 支付状态管理类
 */
public class PayStateManager {

    public static final long DELAY_MILLIS = 400;

    private boolean paying = false;
    private boolean refreshing = false;
    private OrderInfoBean orderInfo = null;

    private static class InstanceHolder {
        private static final PayStateManager INSTANCE = new PayStateManager();
    }

    private PayStateManager() {

    }

    public static PayStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean getPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Clears both flags 3000 ms later on the main thread rather than at once, and it may be called
     * from any thread because the Handler is bound to the main looper explicitly. Each call posts
     * its own reset, so a flag set back to true while a reset is pending is still cleared when
     * that reset runs.
     */
    public void resetFlagsDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PayStateManager.getInstance().setPaying(false);
                PayStateManager.getInstance().setRefreshing(false);
            }
        }, 3000L);
    }
}
